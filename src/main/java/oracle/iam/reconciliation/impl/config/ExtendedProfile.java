/*
 * Copies a configured profile into an extended profile. The extended profile carries the resource
 * object key looked up by profile name, fallback values for batch size and change type, and
 * extended form and action-rule trees. The object key is fetched before initForm and
 * initActionRules run, because each ExtendedActionRule reads it from this profile while it is
 * being built.
 */
package oracle.iam.reconciliation.impl.config;

import javax.xml.bind.annotation.XmlTransient;

import oracle.iam.reconciliation.config.vo.ActionRule;
import oracle.iam.reconciliation.config.vo.ActionRules;
import oracle.iam.reconciliation.config.vo.ChangeType;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.utils.Sys;

@XmlTransient
public class ExtendedProfile extends Profile {
    private Long objKey;

    public ExtendedProfile(Profile profile) {
        super(profile.getName(), profile.getResourceType(), profile.getForm(), profile.getActionRules(),
                profile.getOwnerType());
        ReconActionDao dao = new ReconActionDao();

        objKey = dao.getOBJKey(getName());

        setBatchSize(profile.getBatchSize());
        setChangeType(profile.getChangeType());
        setMatchingRule(profile.getMatchingRule());
        // Audit is copied only when enabled, so a disabled source leaves the superclass default in
        // place.
        if (profile.isAuditEnabled()) {
            setAuditEnabled(profile.isAuditEnabled());
        }
        setConfigure(profile.shouldConfigure());

        initForm();
        initActionRules();
    }

    private void initForm() {
        form = new ExtendedForm(this, null, form);
    }

    private void initActionRules() {
        // The action-rules container and its array must be non-null here, otherwise this throws a
        // NullPointerException.
        ActionRule[] actionRule = actionRules.getActionRule();
        int len = actionRule.length;

        ExtendedActionRule[] extActionRules = new ExtendedActionRule[len];

        for (int i = 0; i < len; i++) {
            extActionRules[i] = new ExtendedActionRule(this, actionRule[i]);
        }

        actionRules = new ActionRules(extActionRules);
    }

    public Long getObjKey() {
        return objKey;
    }

    @Override
    public Long getBatchSize() {
        Long batchSize = super.getBatchSize();
        // With no batch size configured, this falls back to the OIM.ReconBatchSize property; a
        // property value that is not a number makes parseLong throw a NumberFormatException.
        if (null == batchSize) {
            batchSize = Long.parseLong(Sys.getProperty("OIM.ReconBatchSize"));
        }
        return batchSize;
    }

    @Override
    public ChangeType getChangeType() {
        ChangeType changeType = super.getChangeType();
        // An unset change type is reported as CHANGELOG.
        if (null == changeType) {
            changeType = ChangeType.CHANGELOG;
        }

        return changeType;
    }
}
