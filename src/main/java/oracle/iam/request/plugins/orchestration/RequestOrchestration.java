package oracle.iam.request.plugins.orchestration;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Request;

/**
 * Plug-in point named by a request model: how a request of the model becomes the kernel's
 * orchestration, and how later changes of the request and of the orchestration meet.
 */
public interface RequestOrchestration {

    /** The orchestration of the request, or null for the default one built from the model. */
    Orchestration createOrchestration(Request request) throws RequestServiceException;

    /** Copies the request's data into the parameters of its orchestration. */
    void updateOrchestrationParameters(Request request, HashMap<String, Serializable> orchParams) throws RequestServiceException;

    /** Copies the orchestration's parameters back into the request's data. */
    void updateRequestWithOrchestrationParameters(Request request, HashMap<String, Serializable> orchParams) throws RequestServiceException;

    /** True when an operation asked for directly must go through a request all the same. */
    boolean overrideDirectIntent(Request request, HashMap<String, Serializable> orchParams) throws RequestServiceException;
}
