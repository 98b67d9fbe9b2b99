/*
 * Immutable value pairing an object key with an optional instance key. Equality and hashing use
 * both keys, so two instances with the same pair match as keys of hash sets and maps.
 */
package oracle.iam.accesspolicy.vo;

import java.io.Serializable;
import java.util.Objects;

/**
 * A target of a user's policies: a resource object (and its instance, where one is named).
 */
public class TargetIdentifier implements Serializable {

    private final String objectKey;
    /**
     * May be null when no instance is named; equals and hashCode still take part in the null.
     */
    private final String objectInstanceKey;

    public TargetIdentifier(String objectKey, String objectInstanceKey) {
        this.objectKey = objectKey;
        this.objectInstanceKey = objectInstanceKey;
    }

    public String getObjectKey() {
        return objectKey;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TargetIdentifier && Objects.equals(objectKey, ((TargetIdentifier) o).objectKey)
                && Objects.equals(objectInstanceKey, ((TargetIdentifier) o).objectInstanceKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(objectKey, objectInstanceKey);
    }

    @Override
    public String toString() {
        // Example: keys "12" and "7" give "12:7", while "12" with a null instance key prints "12"
        // alone.
        return objectInstanceKey == null ? objectKey : objectKey + ":" + objectInstanceKey;
    }
}
