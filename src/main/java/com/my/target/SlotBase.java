/*
 * Base for slots: the name and description are set once through a subclass constructor and cannot
 * change.
 */
package com.my.target;

import androidx.annotation.NonNull;

/**
 * A slot's name and description.
 */
public abstract class SlotBase {

    @NonNull
    public final String name;
    @NonNull
    public final String description;

    protected SlotBase(@NonNull String name, @NonNull String description) {
        this.name = name;
        this.description = description;
    }
}
