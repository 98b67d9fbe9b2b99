package oracle.iam.grc.sod.vo;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A conflict found by an SoD analysis: the duties in conflict and the policy they break.
 */
public class Violation implements Serializable {

    private Duty[] dutyList;
    private Policy policy;

    public Duty[] getDutyList() {
        return dutyList;
    }

    public void setDutyList(Duty[] dutyList) {
        this.dutyList = dutyList;
    }

    public Policy getPolicy() {
        return policy;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public String toString() {
        return "Violation " + policy + " of " + Arrays.toString(dutyList);
    }
}
