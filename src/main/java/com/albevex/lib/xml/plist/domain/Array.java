/*
 * A plist array value: an ordered list of children, tagged ARRAY when built, and filled through
 * add.
 */
package com.albevex.lib.xml.plist.domain;

import java.util.ArrayList;

/**
 * A plist array: its values in document order.
 */
public class Array extends PListObject {
    private static final long serialVersionUID = 4227452416525006475L;
    private final ArrayList<PListObject> values = new ArrayList<PListObject>();

    public Array() {
        setType(PListObjectType.ARRAY);
    }

    public void add(PListObject value) {
        values.add(value);
    }

    public PListObject get(int index) {
        // Throws IndexOutOfBoundsException outside 0 to size() - 1, as ArrayList does.
        return values.get(index);
    }

    public int size() {
        return values.size();
    }
}
