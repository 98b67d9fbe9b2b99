package oracle.iam.identity.orgmgmt.vo;

import oracle.iam.identity.vo.Identity;

/**
 * An organization and its attribute values.
 */
public class Organization extends Identity {

    public Organization(String entityId) {
        super(entityId);
    }
}
