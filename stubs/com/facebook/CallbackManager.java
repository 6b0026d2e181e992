// Stand-in for the Facebook SDK's CallbackManager (com.facebook), which is not served: dialogs here
// get their results from the cloud host, not through activity results, so it holds nothing.
package com.facebook;

public interface CallbackManager {
    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
