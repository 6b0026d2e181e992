// Stand-in for Login with Amazon's Scope (com.amazon.identity.auth.device.api), not served: a
// named access scope.
package com.amazon.identity.auth.device.api;

public interface Scope {
    String getName();
}
