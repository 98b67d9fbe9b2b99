/*
 * Stand-in for the metadata store's query conditions: documents by folder and name, documents that
 * hold an element (with an attribute that meets a condition).
 */
package oracle.mds.query;

public final class ConditionFactory {

    private ConditionFactory() {
    }

    public static NameCondition createNameCondition(String folder, String name, boolean recursive) {
        return new NameCondition(folder, name, recursive);
    }

    public static ElementCondition createElementCondition(QueryItem element) {
        return new ElementCondition(element, null);
    }

    public static ElementCondition createElementCondition(QueryItem element, AttributeCondition attribute) {
        return new ElementCondition(element, attribute);
    }

    public static AttributeCondition createAttributeCondition(QueryItem attribute, String operator, String value) {
        return new AttributeCondition(attribute, operator, value);
    }
}
