package com.albevex.lib.xml.plist;

import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a plist XML stream through its handler, which then holds the document.
 */
public class PListXMLParser {
    private PListXMLHandler handler;

    public PListXMLHandler getHandler() {
        return handler;
    }

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    /**
     * @throws IllegalStateException when no handler is set, or the stream is not well-formed XML
     */
    public void parse(InputStream in) throws IOException {
        if (handler == null) {
            throw new IllegalStateException("no handler set");
        }
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (SAXException | ParserConfigurationException e) {
            throw new IllegalStateException(e);
        } finally {
            in.close();
        }
    }
}
