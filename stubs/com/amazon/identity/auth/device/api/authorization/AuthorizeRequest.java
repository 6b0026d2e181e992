// Stand-in for Login with Amazon's AuthorizeRequest (…api.authorization), not served: the scopes a
// sign-in asks for, and the context whose listeners get its end.
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.Scope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AuthorizeRequest {
    final RequestContext context;
    final List<Scope> scopes;

    AuthorizeRequest(Builder builder) {
        context = builder.context;
        scopes = builder.scopes;
    }

    public static class Builder {
        private final RequestContext context;
        private final List<Scope> scopes = new ArrayList<>();

        public Builder(RequestContext context) {
            this.context = context;
        }

        public Builder addScopes(Scope... scopes) {
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public AuthorizeRequest build() {
            return new AuthorizeRequest(this);
        }
    }
}
