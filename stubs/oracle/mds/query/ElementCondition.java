/*
 * Stand-in for the metadata store's query condition on the documents that hold an element (of the
 * namespace and local name), if given one whose attribute meets the attribute condition.
 */
package oracle.mds.query;

import oracle.mds.core.MDSInstance;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ElementCondition extends Condition {

    private final QueryItem element;
    private final AttributeCondition attribute;

    ElementCondition(QueryItem element, AttributeCondition attribute) {
        this.element = element;
        this.attribute = attribute;
    }

    boolean matches(MDSInstance instance, String path) {
        Document doc = instance.getDocument(path);
        NodeList found = doc == null ? null : doc.getElementsByTagNameNS(
            element.namespace.isEmpty() ? null : element.namespace, element.localName);
        for (int i = 0; found != null && i < found.getLength(); i++) {
            if (attribute == null || attribute.holds((Element) found.item(i))) {
                return true;
            }
        }
        return false;
    }
}
