/*
 * Serves callers who are not signed in. Dataset lookup and submission are passed straight to the
 * request engine. prePopulate looks up the model's dataset, finds the attribute reference with the
 * given name, and asks the pre-population adapter named there for the value, given the request
 * data.
 */
package oracle.iam.request.impl;

import java.io.Serializable;

import oracle.iam.request.api.UnauthenticatedInternalRequestService;
import oracle.iam.request.api.UnauthenticatedRequestService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.plugins.PrePopulationAdapter;
import oracle.iam.request.util.PluginUtils;
import oracle.iam.request.vo.RequestData;

/**
 * Requests of callers who are not signed in, carried out by the request engine.
 */
public class UnauthenticatedRequestServiceImpl implements UnauthenticatedRequestService, UnauthenticatedInternalRequestService {

    @Override
    public RequestDataSet getRequestDataSet(String requestModel, String entityType) throws RequestServiceException {
        return RequestEngine.getfeatureEngine().getRequestDataSet(requestModel, entityType);
    }

    @Override
    public String submitRequest(RequestData requestData) throws InvalidRequestException, RequestServiceException,
        BulkEntitiesAddException, BulkBeneficiariesAddException, InvalidRequestDataException {
        return RequestEngine.getfeatureEngine().submitRequest(requestData);
    }

    @Override
    public Serializable prePopulate(String attributeName, String requestModel, RequestData requestData) throws RequestServiceException {
        RequestDataSet dataSet = getRequestDataSet(requestModel, null);
        // The first reference whose name matches decides the result; later ones with the same name
        // are never looked at.
        for (AttributeReference attribute : dataSet.getAttributeReference()) {
            if (attribute.getName().equals(attributeName)) {
                PrePopulationAdapter adapter = PluginUtils.getInstance()
                        .getPrePopulateAdapterPlugin(attribute.getPrePopulationAdapter(), dataSet, attributeName);
                // A reference with no adapter yields null rather than an error.
                return adapter == null ? null : adapter.prepopulate(requestData);
            }
        }
        // Null is also returned when the dataset has no attribute of that name, so a caller cannot
        // tell this case from an adapter that returns null.
        return null;
    }
}
