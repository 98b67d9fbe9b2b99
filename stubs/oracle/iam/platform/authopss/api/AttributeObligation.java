/*
 * Stand-in for the authorization service's obligation that limits the attributes an allowed
 * operation may set: of the attributes asked about, those allowed.
 */
package oracle.iam.platform.authopss.api;

import java.util.List;

public interface AttributeObligation {

    /** Of the attributes asked about, those allowed on the entities of the ids (any entity when empty or null). */
    List<String> getAllowedAttributes(List<String> entityIds, List<String> attributes);
}
