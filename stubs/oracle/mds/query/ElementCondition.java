/*
 * Stand-in for the metadata store's query condition on the documents that hold an element.
 */
package oracle.mds.query;

import oracle.mds.core.MDSInstance;

import org.w3c.dom.Document;

public class ElementCondition extends Condition {

    private final QueryItem element;

    ElementCondition(QueryItem element) {
        this.element = element;
    }

    boolean matches(MDSInstance instance, String path) {
        Document doc = instance.getDocument(path);
        return doc != null && doc.getElementsByTagNameNS(element.namespace, element.localName).getLength() > 0;
    }
}
