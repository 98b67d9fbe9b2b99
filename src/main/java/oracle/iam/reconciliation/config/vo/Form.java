package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

/**
 * The form of a reconciliation profile: the target's attributes.
 */
public class Form implements Serializable {

    private TargetAttribute[] targetAttributes = new TargetAttribute[0];

    public TargetAttribute[] getTargetAttributes() {
        return targetAttributes;
    }

    public void setTargetAttributes(TargetAttribute[] targetAttributes) {
        this.targetAttributes = targetAttributes;
    }
}
