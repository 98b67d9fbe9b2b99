package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A reconciliation profile, a document of the metadata store: the reconciled resource's type, its
 * form of target attributes, the action rules of the matches, and how its events run.
 */
@XmlRootElement(name = "profile")
public class Profile implements Serializable {

    private String name;
    private ResourceType resourceType;
    private ResourceType ownerType;
    private Long batchSize;
    private ChangeType changeType;
    private String matchingRule;
    private boolean auditEnabled;
    /** An instruction to the call that configures the profile, not kept in its document. */
    @XmlTransient
    private boolean configure;
    private boolean active = true;
    protected Form form;
    protected ActionRules actionRules;

    protected Profile() {
    }

    public Profile(String name, ResourceType resourceType, Form form, ActionRules actionRules, ResourceType ownerType) {
        this.name = name;
        this.resourceType = resourceType;
        this.form = form;
        this.actionRules = actionRules;
        this.ownerType = ownerType;
    }

    public String getName() {
        return name;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public ResourceType getOwnerType() {
        return ownerType;
    }

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public ActionRules getActionRules() {
        return actionRules;
    }

    public Long getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(Long batchSize) {
        this.batchSize = batchSize;
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    public void setChangeType(ChangeType changeType) {
        this.changeType = changeType;
    }

    public String getMatchingRule() {
        return matchingRule;
    }

    public void setMatchingRule(String matchingRule) {
        this.matchingRule = matchingRule;
    }

    public boolean isAuditEnabled() {
        return auditEnabled;
    }

    public void setAuditEnabled(boolean auditEnabled) {
        this.auditEnabled = auditEnabled;
    }

    /** Whether configuring the profile also registers its staging tables. */
    public boolean shouldConfigure() {
        return configure;
    }

    public void setConfigure(boolean configure) {
        this.configure = configure;
    }

    public boolean isActive() {
        return active;
    }
}
