/*
 * Wraps the array of a profile's action rules. The no-argument constructor leaves an empty array
 * rather than null.
 */
package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

/**
 * The action rules of a profile.
 */
public class ActionRules implements Serializable {

    private ActionRule[] actionRule = new ActionRule[0];

    protected ActionRules() {
    }

    public ActionRules(ActionRule[] actionRule) {
        // Stores the array as given, null included.
        this.actionRule = actionRule;
    }

    public ActionRule[] getActionRule() {
        return actionRule;
    }
}
