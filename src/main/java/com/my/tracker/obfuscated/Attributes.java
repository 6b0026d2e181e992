/*
 * Groups the name and value pairs sent with the tracker's payload; each Attribute is fixed once
 * built, and either its name or its value may be null.
 */
package com.my.tracker.obfuscated;

import androidx.annotation.Nullable;

/**
 * Named values sent with the tracker's payload.
 */
public final class Attributes {
    public static final class Attribute {
        @Nullable
        public final String name;
        @Nullable
        public final String value;

        public Attribute(@Nullable final String name, @Nullable final String value) {
            this.name = name;
            this.value = value;
        }
    }
}
