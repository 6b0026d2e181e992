package com.my.target;

/**
 * Adds a size type, fixed at construction, to the name and description kept by SlotBase.
 */
public abstract class SizedSlot extends SlotBase {
    public final int sizeType;

    public SizedSlot(@androidx.annotation.l0 String name, @androidx.annotation.l0 String description, int sizeType) {
        super(name, description);
        this.sizeType = sizeType;
    }
}
