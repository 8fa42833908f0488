/*
 * A SAX handler that keeps the text found inside d elements. startElement turns capturing on when
 * a d element opens, characters stores the trimmed text while capturing is on, and endElement
 * turns it off again. After parsing, getElementText returns the stored text, or null if no d
 * element held any characters.
 */
package com.melvivio.nfilter;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ElementTextHandler extends DefaultHandler {

    private boolean capturing;
    /**
     * Holds only the text from the latest characters call made while capturing.
     */
    private String elementText;

    public ElementTextHandler() {
        this.capturing = false;
    }

    public String getElementText() {
        return this.elementText;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if(this.capturing) {
            // Each call replaces the earlier value instead of appending to it. If the parser
            // splits one element's text across several calls, only the last chunk is kept, and a
            // later d element overwrites an earlier one.
            elementText = new String(ch, start, length).trim();
        }
    }

    @Override
    public void endDocument() {
    }

    // XmlTag constants are matched by the element's local name
    @Override
    public void endElement(String uri, String localName, String qName) {
        // Enum valueOf throws IllegalArgumentException when the local name matches no XmlTag
        // constant, and that ends the parse. If the parser is not namespace-aware, localName may
        // be empty, which also throws.
        switch(XmlTag.valueOf(localName)) {
            case d:
                capturing = false;
                break;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) {
        switch(XmlTag.valueOf(localName)) {
            case d:
                attrs.getValue(XorStringDecoder.decode(""));
                capturing = true;
                break;
        }
    }
}
