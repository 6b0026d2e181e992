/*
 * Names the HTTP verbs a request can use; each constant's toString returns the verb text, which
 * here equals the constant's name().
 */
package ru.pelraro.mrgservice.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public enum Method {
    /**
     * These four constants are the only verbs a request can carry.
     */
    GET() {
        @NonNull
        @Override
        public String toString() {
            return "GET";
        }
    },
    POST() {
        @NonNull
        @Override
        public String toString() {
            return "POST";
        }
    },
    DELETE() {
        @NonNull
        @Override
        public String toString() {
            return "DELETE";
        }
    },
    HEAD() {
        @NonNull
        @Override
        public String toString() {
            return "HEAD";
        }
    }
}
