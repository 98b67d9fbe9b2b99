/*
 * Carries a request's data to and from the kernel orchestration for the shipped request models.
 * Nothing is built here: creation defers to the engine's default, and the outbound copy is handed
 * to the engine together with the request's model and parent flag. The inbound copy walks the
 * attributes of one entity and looks each up in that entity's data set; an attribute whose
 * reference names a parameter present in the map takes that parameter's value. The request is
 * changed in memory only, and storing it is left to the caller.
 */
package oracle.iam.request.plugins.orchestration;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

/**
 * The orchestration of the shipped request models: the engine's default one, built from the
 * model, whose parameters are the data-set attributes of the request's first entity (under their
 * attrRef names); an operation asked for directly stays direct.
 */
public class DefaultRequestOrchestration implements RequestOrchestration {

    /**
     * Returning null tells the caller to build the orchestration from the request model itself; no
     * request data is read here.
     */
    public Orchestration createOrchestration(Request request) {
        return null;
    }

    public void updateOrchestrationParameters(Request request, HashMap<String, Serializable> orchParams)
        throws RequestServiceException {
        // The parent flag is true only when isParent() is exactly the text "true"; null and
        // "false" both count as not a parent. The model is looked up by the request's model name,
        // and an unknown name throws from the repository.
        RequestEngine.getfeatureEngine().updateRequestOrchestrationParameters(
            request, RequestRepository.getInstance().getRequestModel(request.getRequestModelName()),
            "true".equals(request.isParent()), orchParams);
    }

    /** The first entity's attributes take the values of the parameters of their attrRef names. */
    public void updateRequestWithOrchestrationParameters(Request request, HashMap<String, Serializable> orchParams)
        throws RequestServiceException {
        RequestEngine engine = RequestEngine.getfeatureEngine();
        RequestRepository repository = RequestRepository.getInstance();
        // Request-level target entities take precedence: when there is at least one, the
        // beneficiaries are not looked at, even if they hold entities too.
        if (request.getTargetEntities() != null && !request.getTargetEntities().isEmpty()) {
            RequestEntity entity = request.getTargetEntities().get(0);
            RequestDataSet dataSet = repository.getRequestDataSet(entity);
            for (RequestEntityAttribute attribute : entity.getEntityData()) {
                AttributeReference reference = engine.getAttributeReference(attribute.getName(), dataSet);
                // The key is tested with containsKey rather than by a non-null get, so a parameter
                // present with a null value clears the attribute. For example, an attribute
                // "Title" whose attrRef is "title" and the parameters {title=Manager} end with the
                // value Manager; attributes without a reference keep their values.
                if (reference != null && orchParams.containsKey(reference.getAttrRef())) {
                    attribute.setValue(orchParams.get(reference.getAttrRef()));
                }
            }
        } else if (request.getBeneficiaries() != null && !request.getBeneficiaries().isEmpty()
                   && !request.getBeneficiaries().get(0).getTargetEntities().isEmpty()) {
            // Only the first beneficiary's first entity is used; the emptiness check above keeps
            // this get(0) from failing on a beneficiary without entities.
            RequestBeneficiaryEntity entity = request.getBeneficiaries().get(0).getTargetEntities().get(0);
            RequestDataSet dataSet = repository.getRequestDataSet(entity);
            for (RequestBeneficiaryEntityAttribute attribute : entity.getEntityData()) {
                AttributeReference reference = engine.getAttributeReference(attribute.getName(), dataSet);
                if (reference != null && orchParams.containsKey(reference.getAttrRef())) {
                    attribute.setValue(orchParams.get(reference.getAttrRef()));
                }
            }
        }
    }

    /**
     * False keeps an operation asked for directly as a direct one, whatever the request or
     * parameters hold.
     */
    public boolean overrideDirectIntent(Request request, HashMap<String, Serializable> orchParams) {
        return false;
    }
}
