package oracle.iam.identity.orgmgmt.api;

/**
 * Names of the Organization entity's attributes.
 */
public interface OrganizationManagerConstants {

    /** The attribute that holds the key of the parent organization. */
    String PARENT_ORG_KEY = "parent_key";

    public enum AttributeName {
        ID_FIELD("act_key"),
        ORG_NAME("Organization Name"),
        ORG_PARENT_KEY(PARENT_ORG_KEY),
        ORG_MEMBERSHIP_RULE("User Membership Rule");

        private final String id;

        AttributeName(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
