/*
 * Slot base that adds a size type, fixed at construction alongside the name and description.
 */
package com.my.target;

public abstract class SizedSlot extends SlotBase {
    public final int sizeType;

    public SizedSlot(@androidx.annotation.NonNull String name, @androidx.annotation.NonNull String description, int sizeType) {
        super(name, description);
        this.sizeType = sizeType;
    }
}
