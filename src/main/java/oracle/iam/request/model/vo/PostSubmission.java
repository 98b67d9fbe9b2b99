package oracle.iam.request.model.vo;

import java.io.Serializable;

/**
 * What runs once a request of the model is submitted: its data action handler.
 */
public class PostSubmission implements Serializable {

    private DataActionHandler dataActionHandler;

    public DataActionHandler getDataActionHandler() {
        return dataActionHandler;
    }

    public void setDataActionHandler(DataActionHandler dataActionHandler) {
        this.dataActionHandler = dataActionHandler;
    }
}
