// Stand-in for Login with Amazon's RequestContext (…api.workflow), not served: the listeners that
// get the end of a sign-in, which the redirect brings to WorkflowActivity.
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestContext {
    public static final List<AuthorizeListener> LISTENERS = new CopyOnWriteArrayList<>();

    private final Context context;

    private RequestContext(Context context) {
        this.context = context;
    }

    public static RequestContext create(Context context) {
        return new RequestContext(context);
    }

    public Context getContext() {
        return context;
    }

    public void registerListener(AuthorizeListener listener) {
        LISTENERS.add(listener);
    }
}
