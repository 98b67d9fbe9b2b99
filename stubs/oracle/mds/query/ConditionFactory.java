/*
 * Stand-in for the metadata store's query conditions: a document by folder and name.
 */
package oracle.mds.query;

public final class ConditionFactory {

    private ConditionFactory() {
    }

    /** The document of the name in the folder; the flag (sub-folders too) is not needed here. */
    public static NameCondition createNameCondition(String folder, String name, boolean recursive) {
        return new NameCondition(folder, name);
    }
}
