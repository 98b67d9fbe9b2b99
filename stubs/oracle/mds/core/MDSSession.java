/*
 * Stand-in for a metadata-store session: reads documents and keeps the documents it creates, the
 * changes made to mutable copies and the deletions until flushChanges saves them (or
 * cancelChanges drops them); a flush announces each change to the store's notifications.
 */
package oracle.mds.core;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.mds.change.ChangeType;
import oracle.mds.notifications.NotificationManager;

import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.ReferenceException;
import oracle.mds.persistence.MDSIOException;

import org.w3c.dom.Document;

public class MDSSession {

    private final MDSInstance instance;
    /** The documents created or changed, by path; a path mapped to null is deleted. */
    private final Map<String, MetadataObject> changed = new LinkedHashMap<String, MetadataObject>();

    MDSSession(MDSInstance instance) {
        this.instance = instance;
    }

    public MetadataObject getMetadataObject(String path) throws MetadataNotFoundException, ReferenceException {
        return getMetadataObject(reference(path));
    }

    /** The session's created or changed copy of the document, else the stored one. */
    public MetadataObject getMetadataObject(MOReference reference) throws MetadataNotFoundException {
        if (changed.containsKey(reference.path) && changed.get(reference.path) != null) {
            return changed.get(reference.path);
        }
        Document doc = changed.containsKey(reference.path) ? null : instance.getDocument(reference.path);
        if (doc == null) {
            throw new MetadataNotFoundException("No metadata document " + reference.path);
        }
        return new MetadataObject(reference, doc);
    }

    /** A copy of the document that this session may change. */
    public MetadataObject getMutableMO(MOReference reference) throws MetadataNotFoundException, UnsupportedUpdateException {
        MetadataObject mo;
        try {
            mo = getMetadataObject(reference);
        } catch (MetadataNotFoundException e) {
            throw new UnsupportedUpdateException(e.getMessage());
        }
        if (changed.get(reference.path) == null) {
            mo = new MetadataObject(reference, (Document) mo.getDocument().cloneNode(true));
            changed.put(reference.path, mo);
        }
        return mo;
    }

    /** The document becomes a new one at the path. */
    public MetadataObject createMetadataObject(String path, Document document)
        throws MetadataExistsException, ReferenceException, UnsupportedUpdateException {
        MOReference reference = reference(path);
        try {
            getMetadataObject(reference);
        } catch (MetadataNotFoundException absent) {
            MetadataObject mo = new MetadataObject(reference, document);
            changed.put(path, mo);
            return mo;
        }
        throw new MetadataExistsException("The metadata document " + path + " exists");
    }

    public void deleteMetadataObject(MOReference reference) throws UnsupportedUpdateException {
        changed.put(reference.path, null);
    }

    public void flushChanges() throws MDSIOException, ConcurrentMOChangeException, ValidationException {
        try {
            // listeners hear of a deletion while the document is still there, of the others once saved
            NotificationManager notices = NotificationManager.get(instance);
            Map<String, ChangeType> types = new LinkedHashMap<String, ChangeType>();
            for (Map.Entry<String, MetadataObject> change : changed.entrySet()) {
                Document old = instance.getDocument(change.getKey());
                types.put(change.getKey(), change.getValue() == null ? ChangeType.DELETE : old == null ? ChangeType.CREATE : ChangeType.UPDATE);
                if (change.getValue() == null) {
                    notices.changed(new MOReference(change.getKey()), old, ChangeType.DELETE);
                }
            }
            Map<String, MetadataObject> saved = new LinkedHashMap<String, MetadataObject>(changed);
            for (Map.Entry<String, MetadataObject> change : saved.entrySet()) {
                instance.save(change.getKey(), change.getValue() == null ? null : change.getValue().getDocument());
            }
            changed.clear();
            for (Map.Entry<String, MetadataObject> change : saved.entrySet()) {
                if (change.getValue() != null) {
                    notices.changed(change.getValue().getReference(), change.getValue().getDocument(), types.get(change.getKey()));
                }
            }
        } catch (Exception e) {
            throw new MDSIOException("Cannot save the metadata documents: " + e, e);
        } finally {
            changed.clear();
        }
    }

    public void cancelChanges() {
        changed.clear();
    }

    /** Ends the session; what it has not flushed is dropped. */
    public void release() {
        changed.clear();
    }

    private static MOReference reference(String path) throws ReferenceException {
        if (path == null || !path.startsWith("/")) {
            throw new ReferenceException("Not a document path: " + path);
        }
        return new MOReference(path);
    }
}
