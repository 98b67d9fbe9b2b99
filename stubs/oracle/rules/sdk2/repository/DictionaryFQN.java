/*
 * Stand-in for the business rules SDK's full name of a dictionary: its package and name.
 */
package oracle.rules.sdk2.repository;

public class DictionaryFQN {

    private final String packageName;
    private final String name;

    public DictionaryFQN(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    public String getPackage() {
        return packageName;
    }

    public String getName() {
        return name;
    }
}
