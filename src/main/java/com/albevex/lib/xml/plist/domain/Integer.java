package com.albevex.lib.xml.plist.domain;

/**
 * An integer value.
 */
public class Integer extends PListObject implements IPListSimpleObject<java.lang.Integer> {
    /**
     * In this package Integer names this class, so the boxed JDK type is always written
     * java.lang.Integer.
     */
    private static final long serialVersionUID = -5952071046933925529L;
    protected java.lang.Integer intgr;

    /**
     * Instantiates a new integer.
     */
    public Integer() {
        setType(PListObjectType.INTEGER);
    }

    public java.lang.Integer getValue() {
        return intgr;
    }

    /**
     * Sets the value of the integer.
     *
     * @param val the new value
     */
    public void setValue(java.lang.Integer val) {
        intgr = val;
    }

    public void setValue(java.lang.String val) {
        // Whitespace is trimmed, so " 42\n" gives 42. Non-numeric or out-of-range text throws
        // NumberFormatException, and null throws too.
        intgr = java.lang.Integer.parseInt(val.trim());
    }

}
