/*
 * Typed plist value holder, settable directly or by parsing text.
 */
package com.albevex.lib.xml.plist.domain;

public interface IPListSimpleObject<E> {
    E getValue();

    void setValue(E value);

    void setValue(java.lang.String value);
}
