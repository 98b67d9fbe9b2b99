/*
 * Stand-in for a listener to changes of metadata-store documents.
 */
package oracle.mds.notifications;

import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSException;

public interface MOChangeListener {

    void metadataObjectChanged(MOChangeEvent event, MDSInstance mdsInstance) throws MDSException;
}
