/*
 * Stand-in for the XML parser's document: a new, empty DOM document to build, as far as the
 * callers build it (createElement, appendChild) and read it (getDocumentElement).
 */
package oracle.xml.parser.v2;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLDocument {

    private final Document document;

    public XMLDocument() throws ParserConfigurationException {
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    public Element createElement(String tagName) {
        return document.createElement(tagName);
    }

    public Node appendChild(Node child) {
        return document.appendChild(child);
    }

    public Element getDocumentElement() {
        return document.getDocumentElement();
    }
}
