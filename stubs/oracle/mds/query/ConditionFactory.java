/*
 * Stand-in for the metadata store's query conditions: a document by folder and name, an element
 * by its attribute.
 */
package oracle.mds.query;

public final class ConditionFactory {

    private ConditionFactory() {
    }

    /** The documents of the name in the folder (and below it, when recursive). */
    public static NameCondition createNameCondition(String folder, String name, boolean recursive) {
        return new NameCondition(folder, name, recursive);
    }

    public static AttributeCondition createAttributeCondition(QueryItem attribute, String operator, String value) {
        return new AttributeCondition(attribute, operator, value);
    }

    public static ElementCondition createElementCondition(QueryItem element, AttributeCondition attribute) {
        return new ElementCondition(element, attribute);
    }
}
