/*
 * Stand-in for the metadata store: XML documents by path. A document is the one saved through a
 * session, kept in table MDS_DOCUMENTS of the platform's database (a row without content: deleted),
 * or else the file under the class-path folder metadata/ (the document "/User.xml" is
 * metadata/User.xml). Documents are parsed
 * namespace-aware and wholly (no deferred nodes, so that threads may read one together); a parsed
 * document is handed out again while its text is unchanged.
 */
package oracle.mds.core;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.iam.platform.Platform;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class MDSInstance {

    private final Map<String, Object[]> parsed = new ConcurrentHashMap<String, Object[]>();

    /** The document at the path, or null when the store has none. Callers do not change it. */
    public Document getDocument(String path) {
        try {
            String text = read(path);
            if (text == null) {
                return null;
            }
            Object[] known = parsed.get(path);
            if (known == null || !known[0].equals(text)) {
                DocumentBuilderFactory factory = Platform.getDocumentBuilderFactory();
                factory.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
                known = new Object[] { text, factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))) };
                parsed.put(path, known);
            }
            return (Document) known[1];
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the metadata document " + path + ": " + e, e);
        }
    }

    public MDSSession createSession(SessionOptions options, Object customizations) {
        return new MDSSession(this);
    }

    /** The paths of all documents: the files under metadata/ (class-path folders) and the saved ones. */
    public Set<String> getPaths() {
        Set<String> paths = new TreeSet<String>();
        try {
            Enumeration<URL> folders = MDSInstance.class.getClassLoader().getResources("metadata");
            while (folders.hasMoreElements()) {
                URL folder = folders.nextElement();
                if ("file".equals(folder.getProtocol())) {
                    Path root = Paths.get(folder.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(Files::isRegularFile).forEach(
                                f -> paths.add("/" + root.relativize(f).toString().replace(File.separatorChar, '/')));
                    }
                }
            }
            try (Connection conn = Platform.getOperationalDS().getConnection();
                 ResultSet rs = conn.createStatement().executeQuery("SELECT MDS_PATH, MDS_CONTENT IS NULL FROM MDS_DOCUMENTS")) {
                while (rs.next()) {
                    if (rs.getBoolean(2)) {
                        paths.remove(rs.getString(1));
                    } else {
                        paths.add(rs.getString(1));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list the metadata documents: " + e, e);
        }
        return paths;
    }

    /** Keeps the document as the one at the path; no document deletes it. */
    void save(String path, Document doc) throws Exception {
        StringWriter text = null;
        if (doc != null) {
            text = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(text));
        }
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement delete = conn.prepareStatement("DELETE FROM MDS_DOCUMENTS WHERE MDS_PATH = ?");
             PreparedStatement insert = conn.prepareStatement("INSERT INTO MDS_DOCUMENTS (MDS_PATH, MDS_CONTENT) VALUES (?, ?)")) {
            delete.setString(1, path);
            delete.executeUpdate();
            insert.setString(1, path);
            insert.setString(2, text == null ? null : text.toString());
            insert.executeUpdate();
        }
    }

    private String read(String path) throws Exception {
        DataSource ds = Platform.getOperationalDS();
        if (ds != null) {
            try (Connection conn = ds.getConnection();
                 PreparedStatement ps = conn.prepareStatement("SELECT MDS_CONTENT FROM MDS_DOCUMENTS WHERE MDS_PATH = ?")) {
                ps.setString(1, path);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return rs.getString(1);
                    }
                }
            }
        }
        try (InputStream in = MDSInstance.class.getClassLoader().getResourceAsStream("metadata" + path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
