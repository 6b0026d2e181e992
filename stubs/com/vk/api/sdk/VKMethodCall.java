// Stand-in for the VK SDK's VKMethodCall (com.vk.api.sdk), which is not served: an API method with
// its arguments.
package com.vk.api.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class VKMethodCall {
    final String method;
    final String version;
    final Map<String, String> args;

    VKMethodCall(Builder builder) {
        method = builder.method;
        version = builder.version;
        args = builder.args;
    }

    public static class Builder {
        private String method;
        private String version;
        private final Map<String, String> args = new LinkedHashMap<>();

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder args(String name, String value) {
            args.put(name, value);
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public VKMethodCall build() {
            return new VKMethodCall(this);
        }
    }
}
