/*
 * Stand-in for the metadata store: serves the XML documents under the class-path folder metadata/
 * (the document "/User.xml" is metadata/User.xml).
 */
package oracle.mds.core;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class MDSInstance {

    /** The document at the path, or null when the store has none. */
    public Document getDocument(String path) {
        try (InputStream in = MDSInstance.class.getClassLoader().getResourceAsStream("metadata" + path)) {
            return in == null ? null : DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the metadata document " + path + ": " + e, e);
        }
    }
}
