package oracle.iam.request.model.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How the requests of a model are approved: the approval methodology plug-in, by class name,
 * and the parameters it is given.
 */
public class Approval implements Serializable {

    /** The parameters of a methodology. */
    public static class MethodologyParams implements Serializable {

        private List<Parameter> parameter = new ArrayList<Parameter>();

        public List<Parameter> getParameter() {
            return parameter;
        }
    }

    private String methodology;
    private MethodologyParams methodologyParams;

    public String getMethodology() {
        return methodology;
    }

    public void setMethodology(String methodology) {
        this.methodology = methodology;
    }

    public MethodologyParams getMethodologyParams() {
        return methodologyParams;
    }

    public void setMethodologyParams(MethodologyParams methodologyParams) {
        this.methodologyParams = methodologyParams;
    }
}
