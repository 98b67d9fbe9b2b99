/*
 * Stores configuration objects as XML documents in the metadata store, keyed by path, and reads
 * them back. Saving turns the object into XML with DaoUtils.toXml and parses it into a DOM. It
 * then either swaps the root element of the document already at the path or creates a new
 * document, and flushes the change. Loading reads the document and unmarshals it with JAXB into
 * the named class. Each call opens its own read-committed session and releases it in a finally
 * block.
 */
package oracle.iam.certification.manager.impl;

import java.io.StringReader;

import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.certification.manager.ConfigurationManager;
import oracle.iam.platform.Platform;

import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** Keeps each configuration as a metadata-store document at its path: the XML of the object. */
public class ConfigurationManagerImpl implements ConfigurationManager {

    @Override
    public void saveConfiguration(String path, Object configuration) throws Exception {
        Document doc = Platform.getDocumentBuilderFactory().newDocumentBuilder()
            .parse(new InputSource(new StringReader(DaoUtils.toXml(configuration))));
        MDSSession session = session();
        try {
        try {
            // getMutableMO returns an editable object for the stored reference; a found document
            // is edited in place rather than recreated.
            MetadataObject saved = session.getMutableMO(session.getMetadataObject(path).getReference());
            Document held = saved.getDocument();
            // importNode is required because the parsed root belongs to another DOM document, and
            // replaceChild rejects foreign nodes.
            held.replaceChild(held.importNode(doc.getDocumentElement(), true), held.getDocumentElement());
        } catch (MetadataNotFoundException none) {
            session.createMetadataObject(path, doc);
        }
        // Without the flush, neither the replacement nor the new object is persisted.
        session.flushChanges();
        } finally {
            session.release();
        }
    }

    @Override
    public Object loadConfiguration(String path, String className) throws Exception {
        Document doc;
        MDSSession session = session();
        try {
        try {
            doc = session.getMetadataObject(path).getDocument();
        } catch (MetadataNotFoundException none) {
            // A path with nothing stored yields null, not an exception.
            return null;
        }
        Class<?> type = Class.forName(className);
        // Unmarshalling against the declared type binds the root element even when the class
        // carries no root-element annotation.
        return javax.xml.bind.JAXBContext.newInstance(type).createUnmarshaller().unmarshal(doc, type).getValue();
        } finally {
            session.release();
        }
    }

    private static MDSSession session() {
        return Platform.getMDSInstance().createSession(new SessionOptions(IsolationLevel.READ_COMMITTED, null, null), null);
    }
}
