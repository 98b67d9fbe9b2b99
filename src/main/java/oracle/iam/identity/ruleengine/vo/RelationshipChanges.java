package oracle.iam.identity.ruleengine.vo;

import java.io.Serializable;
import java.util.Set;

/**
 * The memberships that the rule engine computed: the related entities to add and to remove.
 */
public class RelationshipChanges implements Serializable {

    private final Set<String> entitiesToAdd;
    private final Set<String> entitiesToRemove;

    public RelationshipChanges(Set<String> entitiesToAdd, Set<String> entitiesToRemove) {
        this.entitiesToAdd = entitiesToAdd;
        this.entitiesToRemove = entitiesToRemove;
    }

    public Set<String> getEntitiesToAdd() {
        return entitiesToAdd;
    }

    public Set<String> getEntitiesToRemove() {
        return entitiesToRemove;
    }
}
