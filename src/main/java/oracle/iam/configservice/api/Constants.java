package oracle.iam.configservice.api;

/**
 * Names used by the configuration service: the configurable entities and the values of the
 * attribute properties.
 */
public interface Constants {

    public enum Entity {
        USER
    }

    public enum Encryption {
        CLEAR, ENCRYPT
    }

    public enum DisplayType {
        SECRET
    }
}
