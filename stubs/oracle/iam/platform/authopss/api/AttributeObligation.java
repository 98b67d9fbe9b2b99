/*
 * Stand-in for the authorization service's obligation that limits the attributes an allowed
 * operation may set: of the attributes asked about, those allowed.
 */
package oracle.iam.platform.authopss.api;

import java.util.List;

public interface AttributeObligation {

    List<String> getAllowedAttributes(String entityId, List<String> attributes);
}
