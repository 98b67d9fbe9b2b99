package oracle.iam.identity.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Keys of entities as found: those of existing entities and the given ids that name none.
 */
public class EntityIds {

    private final Set<String> validIds = new HashSet<String>();
    private final Set<String> invalidIds = new HashSet<String>();

    public Set<String> getValidIds() {
        return validIds;
    }

    public Set<String> getInvalidIds() {
        return invalidIds;
    }

    /** The keys found and the ids that name none. */
    public Set<String> getAllIds() {
        Set<String> all = new HashSet<String>(validIds);
        all.addAll(invalidIds);
        return all;
    }
}
