// Stand-in for Login with Amazon's Listener (com.amazon.identity.auth.device.api), not served.
package com.amazon.identity.auth.device.api;

public interface Listener<S, E> {
    void onSuccess(S result);

    void onError(E error);
}
