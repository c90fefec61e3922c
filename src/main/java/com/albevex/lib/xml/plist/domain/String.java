package com.albevex.lib.xml.plist.domain;

import com.albevex.lib.util.Stringer;

/**
 * The Class String.
 */
public class String extends PListObject implements IPListSimpleObject<java.lang.String> {
    /**
     * In this package String names this class, so plain text is always written java.lang.String.
     */
    private static final long serialVersionUID = -8134261357175236382L;
    protected Stringer str;

    /**
     * Constructs a new, empty string.
     */
    public String() {
        setType(PListObjectType.STRING);
        // Created in the constructor so that getValue and setValue never need a null check.
        str = new Stringer();
    }

    /**
     * Return the value of the string.
     *
     * @return java.lang.String
     */
    public java.lang.String getValue() {
        return str.getBuilder().toString();
    }

    /**
     * Sets the value of the string.
     *
     * @param val the new value
     */
    public void setValue(java.lang.String val) {
        str.newBuilder().append(val);
    }

}
