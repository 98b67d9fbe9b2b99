/*
 * Stand-in for a metadata-store session: reads documents and keeps the changes made to mutable
 * copies of them until flushChanges saves them (or cancelChanges drops them).
 */
package oracle.mds.core;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.mds.exception.MDSException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.ReferenceException;

import org.w3c.dom.Document;

public class MDSSession {

    private final MDSInstance instance;
    private final Map<String, MetadataObject> changed = new LinkedHashMap<String, MetadataObject>();

    MDSSession(MDSInstance instance) {
        this.instance = instance;
    }

    public MetadataObject getMetadataObject(String path) throws MetadataNotFoundException, ReferenceException {
        if (path == null || !path.startsWith("/")) {
            throw new ReferenceException("Not a document path: " + path);
        }
        return getMetadataObject(new MOReference(path));
    }

    /** The session's changed copy of the document, else the stored one. */
    public MetadataObject getMetadataObject(MOReference reference) throws MetadataNotFoundException {
        MetadataObject mo = changed.get(reference.path);
        Document doc = mo != null ? mo.getDocument() : instance.getDocument(reference.path);
        if (doc == null) {
            throw new MetadataNotFoundException("No metadata document " + reference.path);
        }
        return mo != null ? mo : new MetadataObject(reference, doc);
    }

    /** A copy of the document that this session may change. */
    public MetadataObject getMutableMO(MOReference reference) throws UnsupportedUpdateException {
        MetadataObject mo = changed.get(reference.path);
        if (mo == null) {
            Document doc = instance.getDocument(reference.path);
            if (doc == null) {
                throw new UnsupportedUpdateException("No metadata document " + reference.path);
            }
            mo = new MetadataObject(reference, (Document) doc.cloneNode(true));
            changed.put(reference.path, mo);
        }
        return mo;
    }

    public void flushChanges() throws MDSException {
        try {
            for (MetadataObject mo : changed.values()) {
                instance.save(mo.getReference().path, mo.getDocument());
            }
        } catch (Exception e) {
            throw new MDSException("Cannot save the metadata documents: " + e, e);
        } finally {
            changed.clear();
        }
    }

    public void cancelChanges() {
        changed.clear();
    }
}
