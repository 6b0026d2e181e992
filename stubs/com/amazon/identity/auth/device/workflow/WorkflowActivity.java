// Stand-in for Login with Amazon's WorkflowActivity (…device.workflow), not served: the screen the
// sign-in page's redirect opens; it hands the redirect to AuthorizationManager and closes.
package com.amazon.identity.auth.device.workflow;

import android.app.Activity;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;

public class WorkflowActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthorizationManager.onRedirect(getIntent().getData());
        finish();
    }
}
