package oracle.iam.request.vo;

import java.io.Serializable;

/**
 * A stage that a request goes through (table REQUEST_STAGES): its key and name.
 */
public class RequestStage implements Serializable {

    private Long stageKey;
    private String stageName;

    public Long getStageKey() {
        return stageKey;
    }

    public void setStageKey(Long stageKey) {
        this.stageKey = stageKey;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }
}
