package oracle.iam.identity.orgmgmt.vo;

import java.io.Serializable;

import oracle.iam.identity.usermgmt.vo.User;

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
    private RelationType relationType = RelationType.HOME;
    private Organization organization;
    private User user;

    public OrgUserRelationship(String orgKey, String userKey) {
        this.id1 = orgKey;
        this.id2 = userKey;
    }

    public String getID1() {
        return id1;
    }

    public RelationType getRelationType() {
        return relationType;
    }

    /** The relation's OUM_RULE_BASED value: "1" when a rule made it. */
    public void setRelationType(String ruleBased) {
        this.relationType = "1".equals(ruleBased) ? RelationType.RULE_BASED : RelationType.HOME;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
