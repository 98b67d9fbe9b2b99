package oracle.iam.identity.orgmgmt.vo;

import java.io.Serializable;

/**
 * A user's membership in an organization: the organization (ID1), the user (ID2) and how the
 * user came to be a member.
 */
public class OrgUserRelationship implements Serializable {

    /** HOME: the user's home organization or another direct membership; RULE_BASED: granted by a membership rule. */
    public enum RelationType {
        HOME, RULE_BASED
    }

    private final String id1;
    private final String id2;
    private final RelationType relationType;

    public OrgUserRelationship(String orgKey, String userKey, RelationType relationType) {
        this.id1 = orgKey;
        this.id2 = userKey;
        this.relationType = relationType;
    }

    public String getID1() {
        return id1;
    }

    public RelationType getRelationType() {
        return relationType;
    }
}
