/*
 * Stand-in for a metadata-store document query: finds the document that the condition names.
 */
package oracle.mds.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.core.MDSInstance;

public class DocumentQuery {

    private final MDSInstance instance;
    private final NameCondition condition;

    DocumentQuery(MDSInstance instance, NameCondition condition) {
        this.instance = instance;
        this.condition = condition;
    }

    public Iterator<DocumentResult> execute() {
        List<DocumentResult> found = new ArrayList<DocumentResult>();
        if (instance.getDocument(condition.getPath()) != null) {
            found.add(new DocumentResult());
        }
        return found.iterator();
    }
}
