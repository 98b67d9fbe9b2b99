package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * The outcome of an SoD analysis: whether a conflict was found, the violations, and how far the
 * analysis has come.
 */
public class SoDAnalysisResult implements Serializable {

    private Violation[] violationList;
    private boolean conflict;
    private boolean complete;
    private float percentageComplete;
    private String inputType;

    public Violation[] getViolationList() {
        return violationList;
    }

    public void setViolationList(Violation[] violationList) {
        this.violationList = violationList;
    }

    public boolean isConflict() {
        return conflict;
    }

    public void setConflict(boolean conflict) {
        this.conflict = conflict;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setPercentageComplete(float percentageComplete) {
        this.percentageComplete = percentageComplete;
    }

    public String getInputType() {
        return inputType;
    }
}
