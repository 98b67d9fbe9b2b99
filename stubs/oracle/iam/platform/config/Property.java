/*
 * Stand-in for a name and value of the platform's scheduler settings.
 */
package oracle.iam.platform.config;

public class Property {

    private final String name;
    private final String value;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
