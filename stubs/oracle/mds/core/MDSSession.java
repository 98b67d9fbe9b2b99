/*
 * Stand-in for a session on the metadata store, in which documents are read, created and deleted
 * until the changes are flushed (interface only: no job opens one yet).
 */
package oracle.mds.core;

import oracle.mds.exception.ReadOnlyStoreException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.ReferenceException;
import oracle.mds.persistence.MDSIOException;

import org.w3c.dom.Document;

public interface MDSSession {

    MetadataObject getMetadataObject(MOReference reference) throws MetadataNotFoundException;

    MetadataObject createMetadataObject(String path, Document document)
        throws MetadataExistsException, ReferenceException, UnsupportedUpdateException, ReadOnlyStoreException;

    void deleteMetadataObject(MOReference reference) throws UnsupportedUpdateException, ReadOnlyStoreException;

    void flushChanges() throws MDSIOException, ConcurrentMOChangeException, ValidationException;
}
