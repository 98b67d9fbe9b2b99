/*
 * Holds a listener name, the certification definition name and rule set name it links, and an
 * active flag, each with a plain getter and setter.
 */
package oracle.iam.certification.vo;

/** An event listener: when a user change matches its rule set, a certification of its definition is created. */
public class EventListener {

    private String listenerName;
    /**
     * Names, not ids, link the listener to its definition and rule set; nothing here checks that
     * they exist.
     */
    private String certificationDefinitionName;
    private String ruleSetName;
    /**
     * Primitive, so a new listener reads inactive until setActive(true).
     */
    private boolean active;

    public String getListenerName() {
        return listenerName;
    }

    public void setListenerName(String listenerName) {
        this.listenerName = listenerName;
    }

    public String getCertificationDefinitionName() {
        return certificationDefinitionName;
    }

    public void setCertificationDefinitionName(String certificationDefinitionName) {
        this.certificationDefinitionName = certificationDefinitionName;
    }

    public String getRuleSetName() {
        return ruleSetName;
    }

    public void setRuleSetName(String ruleSetName) {
        this.ruleSetName = ruleSetName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
