/*
 * Stand-in for the metadata store: serves the XML documents under the class-path folder metadata/
 * (the document "/User.xml" is metadata/User.xml) and keeps the documents put into it in memory,
 * where they replace the served ones.
 */
package oracle.mds.core;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class MDSInstance {

    private final Map<String, Document> changed = new ConcurrentHashMap<String, Document>();

    /** A copy of the document at the path, or null when the store has none. */
    public Document getDocument(String path) {
        try {
            Document doc = changed.get(path);
            if (doc != null) {
                return (Document) doc.cloneNode(true);
            }
            try (InputStream in = MDSInstance.class.getClassLoader().getResourceAsStream("metadata" + path)) {
                return in == null ? null : DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the metadata document " + path + ": " + e, e);
        }
    }

    public void putDocument(String path, Document doc) {
        changed.put(path, (Document) doc.cloneNode(true));
    }
}
