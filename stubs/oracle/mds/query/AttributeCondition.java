/*
 * Stand-in for the metadata store's condition on an element's attribute: "=" compares the value
 * exactly, "~=" ignoring case.
 */
package oracle.mds.query;

import org.w3c.dom.Element;

public class AttributeCondition {

    private final QueryItem attribute;
    private final String operator;
    private final String value;

    AttributeCondition(QueryItem attribute, String operator, String value) {
        if (!operator.equals("=") && !operator.equals("~=")) {
            throw new IllegalArgumentException("No operator " + operator);
        }
        this.attribute = attribute;
        this.operator = operator;
        this.value = value;
    }

    boolean holds(Element element) {
        String actual = attribute.namespace.isEmpty() ? element.getAttribute(attribute.localName)
            : element.getAttributeNS(attribute.namespace, attribute.localName);
        return operator.equals("=") ? actual.equals(value) : actual.equalsIgnoreCase(value);
    }
}
