/*
 * Runs the base profile checks and then the profile matching-rule check; registered for RoleRole
 * profiles.
 */
package oracle.iam.reconciliation.impl.config;

import oracle.iam.reconciliation.config.vo.Profile;

public class HierarchyProfileValidator extends ProfileValidator {

    @Override
    protected void validate(Profile profile) {
        super.validate(profile);
        profileMatchingRuleCheck(profile);
    }
}
