package com.seltavio.squats;

/**
 * The exercise a record belongs to, stored as an int in the WHICH column.
 */
public enum Type {
    SQUATS(0);

    private final int value;

    Type(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The exercise stored under value, or null for a value no exercise has.
     */
    public static Type getType(int value) {
        for (Type type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
