package com.albevex.lib.util;

/**
 * Holds one StringBuilder that can be read, or replaced by an empty one.
 */
public class Stringer {
    private StringBuilder builder = new StringBuilder();

    public StringBuilder getBuilder() {
        return builder;
    }

    /**
     * Replaces the text with a new, empty builder and returns it.
     */
    public StringBuilder newBuilder() {
        builder = new StringBuilder();
        return builder;
    }
}
