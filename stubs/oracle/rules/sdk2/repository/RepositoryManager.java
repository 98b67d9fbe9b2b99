/*
 * Stand-in for the business rules SDK's repository registry: the metadata-store repository
 * ("oracle.rules.sdk2.store.mds") is the one registered.
 */
package oracle.rules.sdk2.repository;

import oracle.rules.sdk2.exception.RepositoryException;

public class RepositoryManager {

    static final String MDS = "oracle.rules.sdk2.store.mds";

    /** The registered type of the name, or null when none is registered under it. */
    public static RepositoryType getRegisteredRepositoryType(String name) {
        return MDS.equals(name) ? new RepositoryType(name) : null;
    }

    public static RuleRepository createRuleRepositoryInstance(RepositoryType type) throws RepositoryException {
        if (type == null || !MDS.equals(type.getName())) {
            throw new RepositoryException("No rule repository of type " + (type == null ? null : type.getName()));
        }
        return new RuleRepository();
    }
}
