/*
 * Stand-in for a document that a metadata-store session holds (interface only: no job makes one yet).
 */
package oracle.mds.core;

import org.w3c.dom.Document;

public interface MetadataObject {

    Document getDocument();

    MOReference getReference();
}
