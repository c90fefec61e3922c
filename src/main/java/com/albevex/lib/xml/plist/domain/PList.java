package com.albevex.lib.xml.plist.domain;

/**
 * A parsed plist document: its one root value.
 */
public class PList {
    private PListObject rootElement;

    public PListObject getRootElement() {
        return rootElement;
    }

    public void setRootElement(PListObject rootElement) {
        this.rootElement = rootElement;
    }
}
