/*
 * Stand-in for the metadata store's notifications: listeners registered for the documents under a
 * path whose root element has a namespace and a name hear of each document saved (created or
 * updated) or deleted by a session's flush; a listener of the same class registered again for the
 * same documents (by a program started again in this JVM) takes the earlier one's place. A change
 * that a listener makes while it handles a notice is announced to no listener of that thread.
 */
package oracle.mds.notifications;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import oracle.mds.change.ChangeType;
import oracle.mds.change.MOChange;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MOReference;
import oracle.mds.exception.MDSException;

public class NotificationManager {

    private static final Map<MDSInstance, NotificationManager> MANAGERS = new ConcurrentHashMap<MDSInstance, NotificationManager>();
    private static final ThreadLocal<Boolean> NOTIFYING = ThreadLocal.withInitial(() -> false);

    private final MDSInstance instance;
    private final List<Object[]> listeners = new CopyOnWriteArrayList<Object[]>();

    private NotificationManager(MDSInstance instance) {
        this.instance = instance;
    }

    public static NotificationManager get(MDSInstance instance) {
        return MANAGERS.computeIfAbsent(instance, NotificationManager::new);
    }

    public void registerListener(String path, String namespace, String localName, MOChangeListener listener) {
        listeners.removeIf(l -> l[0].equals(path) && l[1].equals(namespace) && l[2].equals(localName)
                && l[3].getClass() == listener.getClass());
        listeners.add(new Object[] { path, namespace, localName, listener });
    }

    /** Tells the listeners of the document (its content: the new one, or the deleted one) of its change. */
    public void changed(MOReference reference, Document document, ChangeType type) throws MDSException {
        Element root = document == null ? null : document.getDocumentElement();
        if (root == null || NOTIFYING.get()) {
            return;
        }
        NOTIFYING.set(true);
        try {
            for (Object[] l : listeners) {
                if (reference.getMOName().getAbsoluteName().startsWith((String) l[0]) && l[1].equals(root.getNamespaceURI())
                        && l[2].equals(root.getLocalName())) {
                    ((MOChangeListener) l[3]).metadataObjectChanged(new MOChangeEvent(new MOChange(reference, type)), instance);
                }
            }
        } finally {
            NOTIFYING.set(false);
        }
    }
}
