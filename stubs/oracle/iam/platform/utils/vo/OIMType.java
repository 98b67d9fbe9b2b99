/*
 * Stand-in for the platform's entity types, each with the name the entity definitions use.
 */
package oracle.iam.platform.utils.vo;

public enum OIMType {
    User("User"), Role("Role"), Resource("Resource"), ApplicationInstance("ApplicationInstance"),
    Entitlement("Entitlement");

    private final String value;

    OIMType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
