/*
 * Lists the content types the HTTP layer can declare; each constant overrides toString to yield
 * its header value.
 */
package ru.pelraro.mrgservice.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public enum MediaType {

    TEXT_PLAIN() {
        @NonNull
        @Override
        public String toString() {
            return "text/plain";
        }
    },
    APPLICATION_FORM() {
        @NonNull
        @Override
        public String toString() {
            return "application/x-www-form-urlencoded";
        }
    },
    MULTIPART_FORM() {
        @NonNull
        @Override
        public String toString() {
            // Only this value carries a charset parameter, so its text is more than a bare
            // type/subtype.
            return "multipart/form-data; charset=utf-8";
        }
    },
    APPLICATION_JSON() {
        @NonNull
        @Override
        public String toString() {
            return "application/json";
        }
    }
}
