package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

/**
 * What reconciliation does with an event when the condition (the outcome of its matching) holds.
 */
public class ActionRule implements Serializable {

    private String condition;
    private Action action;

    protected ActionRule() {
    }

    public ActionRule(String condition, Action action) {
        this.condition = condition;
        this.action = action;
    }

    public String getCondition() {
        return condition;
    }

    public Action getAction() {
        return action;
    }
}
