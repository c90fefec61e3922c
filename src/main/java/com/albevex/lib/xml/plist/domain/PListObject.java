package com.albevex.lib.xml.plist.domain;

import java.io.Serializable;

/**
 * Represents a native plist object.  This is the superclass for all
 * objects that can be added to the albevex DOM.
 */
public class PListObject implements Cloneable, Serializable {
    private static final long serialVersionUID = -5258056855425643835L;
    /**
     * Stays null for a bare PListObject. Integer and String set their own type in their
     * constructors.
     */
    private PListObjectType type = null;

    /**
     * Instantiates a new PListObject.
     */
    public PListObject() {
    }

    /**
     * Gets the type.
     *
     * @return PListObjectType
     */
    public PListObjectType getType() {
        return type;
    }

    /**
     * Sets the type.
     *
     * @param newType the new type
     */
    public void setType(PListObjectType newType) {
        type = newType;
    }

}
