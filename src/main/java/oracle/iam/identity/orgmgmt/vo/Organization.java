/*
 * Holds an organization as an identity with an entity id, optionally seeded from an attribute map.
 */
package oracle.iam.identity.orgmgmt.vo;

import java.util.HashMap;

import oracle.iam.identity.vo.Identity;

/**
 * An organization and its attribute values.
 */
public class Organization extends Identity {

    public Organization(String entityId) {
        super(entityId);
    }

    public Organization(String entityId, HashMap<String, Object> attributes) {
        super(entityId);
        // When the map is null, no attributes are added; otherwise its entries are put into the
        // identity's attribute map.
        if (attributes != null) {
            getAttributes().putAll(attributes);
        }
    }
}
