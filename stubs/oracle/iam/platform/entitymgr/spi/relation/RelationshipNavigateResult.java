/*
 * Stand-in for the entity manager's relation-provider SPI: the result of a navigation: the related ids in order and
 * their attributes by id.
 */
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.HashMap;
import java.util.List;

public class RelationshipNavigateResult extends ProviderResult {

    private final List<String> relations;
    private final HashMap<String, HashMap<String, Object>> relationData;

    public RelationshipNavigateResult(Status status, List<String> relations,
            HashMap<String, HashMap<String, Object>> relationData, HashMap<String, Object> controls) {
        this(status, relations, relationData, controls, null);
    }

    public RelationshipNavigateResult(Status status, List<String> relations,
            HashMap<String, HashMap<String, Object>> relationData, HashMap<String, Object> controls, Throwable cause) {
        super(status, cause);
        this.relations = relations;
        this.relationData = relationData;
    }

    public List<String> getRelations() {
        return relations;
    }

    public List<String> getRelationList() {
        return relations;
    }

    public HashMap<String, HashMap<String, Object>> getRelationData() {
        return relationData;
    }
}
