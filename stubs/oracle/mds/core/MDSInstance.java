/*
 * Stand-in for the metadata store: serves the XML documents under the class-path folder metadata/
 * (the document "/User.xml" is metadata/User.xml) and lists those of its folders on the class path.
 */
package oracle.mds.core;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class MDSInstance {

    /** The document at the path, or null when the store has none. */
    public Document getDocument(String path) {
        try (InputStream in = MDSInstance.class.getClassLoader().getResourceAsStream("metadata" + path)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return in == null ? null : factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the metadata document " + path + ": " + e, e);
        }
    }

    /** The paths of the documents, such as "/User.xml". */
    public List<String> getPaths() {
        List<String> paths = new ArrayList<String>();
        try {
            Enumeration<URL> roots = MDSInstance.class.getClassLoader().getResources("metadata");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                if (!"file".equals(uri.getScheme())) {
                    continue;
                }
                Path root = Paths.get(uri);
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(Files::isRegularFile)
                        .forEach(f -> paths.add("/" + root.relativize(f).toString().replace('\\', '/')));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list the metadata documents: " + e, e);
        }
        return paths;
    }
}
