package oracle.iam.reconciliation.impl.config;

import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.exception.ConfigException;
import oracle.iam.reconciliation.resources.LRB;

/**
 * Checks a profile before it is used: it has a name, a resource type and a form with a staging
 * table, and each target attribute has a name and a staging field. A failed check throws
 * ConfigException.
 */
public class ProfileValidator {

    protected void validate(Profile profile) {
        Form form = profile.getForm();
        if (isBlank(profile.getName()) || null == profile.getResourceType() || null == form
                || isBlank(form.getStagingTableName())) {
            throw new ConfigException(LRB.DEFAULT.getString("IAM-5012201", new Object[] { profile.getName() }));
        }
        for (TargetAttribute ta : form.getTargetAttributes()) {
            if (isBlank(ta.getName()) || null == ta.getStagingField() || isBlank(ta.getStagingField().getName())) {
                throw new ConfigException(LRB.DEFAULT.getString("IAM-5012202", new Object[] { profile.getName(), ta.getName() }));
            }
        }
    }

    /** The profile matches its events on a rule of its own. */
    protected void profileMatchingRuleCheck(Profile profile) {
        if (isBlank(profile.getMatchingRule())) {
            throw new ConfigException(LRB.DEFAULT.getString("IAM-5012203", new Object[] { profile.getName() }));
        }
    }

    private static boolean isBlank(String value) {
        return null == value || value.trim().isEmpty();
    }
}
