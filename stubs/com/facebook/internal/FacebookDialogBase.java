// Stand-in for the Facebook SDK's FacebookDialogBase (com.facebook.internal), which is not served:
// a dialog that shows content and hands its result to the registered callback.
package com.facebook.internal;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    protected FacebookCallback<RESULT> callback;

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    public abstract void show(CONTENT content);
}
