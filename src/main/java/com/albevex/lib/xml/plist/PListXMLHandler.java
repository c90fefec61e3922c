/*
 * Turns SAX callbacks into a PList tree. A stack of open containers tracks nesting. startElement
 * creates an array or dict, attaches it and pushes it, and endElement pops it. Leaf string and
 * integer values attach to whatever container is on top. Text collects across characters calls and
 * is cleared at every start and end tag. The last key name waits until the next value is put into
 * a dict.
 */
package com.albevex.lib.xml.plist;

import com.albevex.lib.xml.plist.domain.Array;
import com.albevex.lib.xml.plist.domain.Dict;
import com.albevex.lib.xml.plist.domain.IPListSimpleObject;
import com.albevex.lib.xml.plist.domain.PList;
import com.albevex.lib.xml.plist.domain.PListObject;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds a PList from the SAX events of a plist document: array, dict (key then value), string
 * and integer elements.
 */
public class PListXMLHandler extends DefaultHandler {
    private PList plist;
    /** The open arrays and dicts, innermost first. */
    private final Deque<PListObject> open = new ArrayDeque<PListObject>();
    /**
     * SAX may split one text node over several characters calls, so the pieces are appended here.
     */
    private final StringBuilder text = new StringBuilder();
    private String key;

    public PList getPlist() {
        return plist;
    }

    @Override
    public void startDocument() {
        plist = new PList();
        // Reset at each document start, so a handler used for another parse begins empty.
        open.clear();
        key = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if (qName.equals("array") || qName.equals("dict")) {
            PListObject container = qName.equals("array") ? new Array() : new Dict();
            attach(container);
            // The container is attached before it is pushed. That way it goes into its parent, or
            // becomes the root, and only then takes children of its own.
            open.push(container);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("array") || qName.equals("dict")) {
            open.pop();
        } else if (qName.equals("key")) {
            // The key stays set until the next key element, and attach uses it for the next value
            // placed in a dict.
            key = text.toString();
        } else if (qName.equals("string") || qName.equals("integer")) {
            IPListSimpleObject<?> value = qName.equals("string")
                    ? new com.albevex.lib.xml.plist.domain.String()
                    : new com.albevex.lib.xml.plist.domain.Integer();
            value.setValue(text.toString());
            attach((PListObject) value);
        }
        text.setLength(0);
    }

    /** Puts a value into the innermost open container, or makes it the root. */
    private void attach(PListObject value) {
        // peek returns null when no container is open, which means the value is the top-level one.
        PListObject parent = open.peek();
        if (parent == null) {
            plist.setRootElement(value);
        } else if (parent instanceof Array) {
            ((Array) parent).add(value);
        } else {
            ((Dict) parent).put(key, value);
        }
    }
}
