/*
 * Declares one lookup: the policies attached to a role, with a certification creation context
 * passed along.
 */
package oracle.iam.oimcommon.api;

import java.util.List;

import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.oimcommon.vo.Policy;
import oracle.iam.oimcommon.vo.Role;

/** The access policies of roles. */
public interface PolicyService {

	List<Policy> loadPoliciesByRole(Role role, CertificationCreationContext context);
}
