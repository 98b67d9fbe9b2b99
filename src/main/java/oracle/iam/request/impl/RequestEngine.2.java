package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import oracle.iam.exception.OIMError;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

public class RequestEngine {

    /**
     * The child request is built by createRequest under the parent's own model name.
     */
    private Request createChildRequest(Request request) throws BulkBeneficiariesAddException,
                                                               InvalidRequestDataException,
                                                               InvalidRequestException,
                                                               BulkEntitiesAddException,
                                                               RequestServiceException {
        String modelName = request.getRequestModelName();
        Request requestClone = createRequest(request, modelName);
        return requestClone;
    }

    /**
     * The requester key must be set before validateSelfRequestData, which compares beneficiaries
     * and target entities against it. The execution date is checked before any model lookup.
     */
    public void validateRequestData(RequestData requestData) throws InvalidRequestDataException,
                                                                    RequestServiceException {
        Request request = new BasicRequest(requestData);
        // With no OIM user in context, the requester key is left untouched. An anonymous user gets
        // a null key, which makes the self-request match checks pass over it.
        if (ContextManager.getOIMUser() != null) {
            String requesterID = ContextManager.getOIMUser().toString();
            String requesterKey = null;
            // Anonymous users have no requester key
            if (!requesterID.equals(ContextManager.ANONYMOUSUSER)) {
                requesterKey =
                    (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
            }
            request.setRequesterKey(requesterKey);
        }
        validateRequestExecutionDate(requestData.getExecutionDate());
        validateSelfRequestData(request);
        String requestType =
            RequestUtil.getInstance().getRequestType(request);
        RequestModel model = getRequestModel(requestType);
        updateRequestWithOperations(request, requestData, model);
        validateAgainstDataSet(requestData, requestType);
        validateRequest(request, requestType);
    }

    private void validateSelfRequestData(Request request) throws RequestServiceException,
                                                                 InvalidRequestDataException {
        String requestType =
            RequestUtil.getInstance().getRequestType(request);
        RequestModel model = getRequestModel(requestType);
        List<Beneficiary> beneficiaries = request.getBeneficiaries();
        List<RequestEntity> targetEntities = request.getTargetEntities();
        String requesterKey = request.getRequesterKey();
        // A self request may only target the requester, and only once
        if (model.isSelfRequest() != null && model.isSelfRequest()) {
            // Beneficiaries take precedence: target entities are checked only when no beneficiary
            // is given. Exactly one is allowed, and when the requester key is known it must be the
            // requester's own key. A null self-request flag counts as not a self request.
            if (beneficiaries != null && beneficiaries.size() > 0) {
                if (beneficiaries.size() > 1) {
                    RequestLogger.LOGGER.log(Level.SEVERE,
                                             "IAM-2050127");
                    throw new InvalidRequestDataException("IAM-2050127",
                                                          LRB.DEFAULT.getString("IAM-2050127"),
                                                          null);
                }
                if (requesterKey != null &&
                    !requesterKey.equals(beneficiaries.get(0).getBeneficiaryKey())) {
                    RequestLogger.LOGGER.log(Level.SEVERE,
                                             "IAM-2050128");
                    throw new InvalidRequestDataException("IAM-2050128",
                                                          LRB.DEFAULT.getString("IAM-2050128"),
                                                          null);
                }
            } else if (targetEntities != null && targetEntities.size() > 0) {
                if (targetEntities.size() > 1) {
                    RequestLogger.LOGGER.log(Level.SEVERE,
                                             "IAM-2050129");
                    throw new InvalidRequestDataException("IAM-2050129",
                                                          LRB.DEFAULT.getString("IAM-2050129"),
                                                          null);
                }
                if (requesterKey != null &&
                    !requesterKey.equals(targetEntities.get(0).getEntityKey())) {
                    RequestLogger.LOGGER.log(Level.SEVERE,
                                             "IAM-2050130");
                    throw new InvalidRequestDataException("IAM-2050130",
                                                          LRB.DEFAULT.getString("IAM-2050130"),
                                                          null);
                }
            }
        }
    }

    private void validateAgainstDataSet(RequestData requestData,
                                        String modelName) throws RequestServiceException,
                                                                 InvalidRequestDataException {
        List<Beneficiary> beneficiaries = requestData.getBeneficiaries();

        // modelName holds the request type passed in by validateRequestData.
        RequestModel model = getRequestModel(modelName);

        RequestDataValidationResult result =
            new RequestDataValidationResult();
        RequestUtil requestUtil = RequestUtil.getInstance();
        if (requestData.getBeneficiaries() != null &&
            requestData.getBeneficiaries().size() > 0) {

            if ((beneficiaries == null) || (beneficiaries.size() == 0)) {
                RequestLogger.LOGGER.log(Level.SEVERE,
                                         "IAM-2050054");
                throw new InvalidRequestDataException("IAM-2050054",
                                                      LRB.DEFAULT.getString("IAM-2050054"),
                                                      null);
            }

            // Check if the type of request is bulk request for beneficiary type
            // request
            boolean isBulkRequest = (beneficiaries.size() > 1) ? true : false;
            // Bulk means more than one beneficiary. A single beneficiary with many target entities
            // is not bulk here. The same flag later marks supplied attributes that are not
            // available in bulk.
            if (isBulkRequest && !model.isBulk()) {
                Serializable[] params = { modelName };
                RequestLogger.LOGGER.log(Level.SEVERE,
                                         "IAM-2050043",
                                         modelName);
                throw new InvalidRequestDataException("IAM-2050043",
                                                      LRB.DEFAULT.getString("IAM-2050043",
                                                                            new Object[] { modelName }),
                                                      params);
            }

            for (Beneficiary beneficiary : beneficiaries) {
                List<RequestBeneficiaryEntity> entities =
                    beneficiary.getTargetEntities();
                if ((entities == null) || (entities.size() == 0)) {
                    //If there have not been target entities, then need to throw an exception.                
                    RequestLogger.LOGGER.log(Level.SEVERE,
                                             "IAM-2050064");
                    throw new InvalidRequestDataException("IAM-2050064",
                                                          LRB.DEFAULT.getString("IAM-2050064"),
                                                          null);
                }

                // This list is built per beneficiary, so the single-sub-type rule applies within
                // one beneficiary's entities, not across beneficiaries.
                List<String> entitySubTypeList = new ArrayList();

                for (RequestBeneficiaryEntity entity : entities) {
                    // The combined check must come first. Otherwise an entity missing both would
                    // be reported as missing only its sub type.
                    if (entity.getEntitySubType() == null &&
                        entity.getEntityKey() == null) {
                        String beneficiaryKey =
                            beneficiary.getBeneficiaryKey();
                        String userDisplayName =
                            requestUtil.getUserDisplayName(beneficiaryKey);
                        RequestLogger.LOGGER.log(Level.SEVERE,
                                                 "IAM-2050133",
                                                 userDisplayName);
                        throw new InvalidRequestDataException("IAM-2050133",
                                                              LRB.DEFAULT.getString("IAM-2050133",
                                                                                    new Object[] { userDisplayName }),
                                                              new Serializable[] { userDisplayName });
                    }
                    if (entity.getEntitySubType() == null) {
                        String beneficiaryKey =
                            beneficiary.getBeneficiaryKey();
                        String userDisplayName =
                            requestUtil.getUserDisplayName(beneficiaryKey);
                        RequestLogger.LOGGER.log(Level.SEVERE,
                                                 "IAM-2050132",
                                                 userDisplayName);
                        throw new InvalidRequestDataException("IAM-2050132",
                                                              LRB.DEFAULT.getString("IAM-2050132",
                                                                                    new Object[] { userDisplayName }),
                                                              new Serializable[] { userDisplayName });
                    }
                    if (entity.getEntityKey() == null) {
                        String beneficiaryKey =
                            beneficiary.getBeneficiaryKey();
                        String userDisplayName =
                            requestUtil.getUserDisplayName(beneficiaryKey);
                        RequestLogger.LOGGER.log(Level.SEVERE,
                                                 "IAM-2050131",
                                                 userDisplayName);
                        throw new InvalidRequestDataException("IAM-2050131",
                                                              LRB.DEFAULT.getString("IAM-2050131",
                                                                                    new Object[] { userDisplayName }),
                                                              new Serializable[] { userDisplayName });
                    }
                    if (!entitySubTypeList.contains(entity.getEntitySubType())) {
                        entitySubTypeList.add(entity.getEntitySubType());
                    }
                }
                /*
                 * If the model does not allow different entity types in bulk,
                 * all target entities of a beneficiary must share one sub type.
                 */
                if (model.isEntitytypeInBulk() != null &&
                    !model.isEntitytypeInBulk() &&
                    entitySubTypeList.size() > 1) {
                    RequestLogger.LOGGER.log(Level.SEVERE,
                                             "IAM-2050102",
                                             modelName);
                    throw new InvalidRequestDataException("IAM-2050102",
                                                          LRB.DEFAULT.getString("IAM-2050102",
                                                                                new Object[] { modelName }),
                                                          new Serializable[] { modelName });
                }
                for (RequestBeneficiaryEntity entity : entities) {
                    RequestDataSet dataSet = getRequestDataSet(entity);
                    // An entity without a data set is accepted only when it carries no entity
                    // data.
                    if (dataSet == null) {
                        if (entity.getEntityData() != null) {
                            Serializable[] params =
                            { model.getName(), entity.getEntitySubType() };
                            RequestLogger.LOGGER.log(Level.SEVERE,
                                                     "IAM-2050055",
                                                     params);
                            throw new InvalidRequestDataException("IAM-2050055",
                                                                  LRB.DEFAULT.getString("IAM-2050055",
                                                                                        params),
                                                                  params);
                        }
                    } else {
                        List<RequestBeneficiaryEntityAttribute> attributes =
                            entity.getEntityData();
                        //Attributes can be null when the entity has no child attributes,
                        //so for a beneficiary entity an exception is thrown only for modify requests
                        if (model.getOperation().equals("MODIFY") &&
                            (attributes == null || attributes.isEmpty())) {
                            RequestLogger.LOGGER.log(Level.SEVERE,
                                                     "IAM-2050247");
                            throw new InvalidRequestDataException("IAM-2050247",
                                                                  LRB.DEFAULT.getString("IAM-2050247"),
                                                                  null);
                        }
                        if (attributes != null) {
                            for (RequestBeneficiaryEntityAttribute attribute :
                                 attributes) {
                                validateBeneficiaryEntityAttribute(attribute,
                                                                   dataSet,
                                                                   result,
                                                                   isBulkRequest);
                            }
                        }
                        // Whether missing attributes are checked follows the model for this
                        // entity's own type and operation, not the request model.
                        String requestType =
                            requestUtil.getRequestType(entity.getEntityType(),
                                                       entity.getOperation());
                        RequestModel requestModel =
                            getRequestModel(requestType);
                        if (requestModel.isCreateRequest()) {
                            checkForMissingAttributes(dataSet, result);
                        }
                    }
                }

            }
        }

        if (requestData.getTargetEntities() != null &&
            requestData.getTargetEntities().size() > 0) {

            List<RequestEntity> targetEntities =
                requestData.getTargetEntities();

            // A model without beneficiaries rejects requests that carry both target entities and
            // beneficiaries.
            if (!(model.isBeneficiaryExists()) &&
                beneficiaries != null && beneficiaries.size() > 0) {

                RequestLogger.LOGGER.log(Level.SEVERE,
                                         "IAM-2050058",
                                         modelName);
                throw new InvalidRequestDataException("IAM-2050058",
                                                      LRB.DEFAULT.getString("IAM-2050058",
                                                                            new Object[] { modelName }),
                                                      new Serializable[] { modelName });
            }

            // Check if the type of request is bulk request for target entity
            // type request
            boolean isBulkRequest = (targetEntities.size() > 1) ? true : false;
            // Bulk here means more than one target entity.
            if (isBulkRequest && !model.isBulk()) {
                RequestLogger.LOGGER.log(Level.SEVERE,
                                         "IAM-2050067",
                                         modelName);
                throw new InvalidRequestDataException("IAM-2050067",
                                                      LRB.DEFAULT.getString("IAM-2050067",
                                                                            new Object[] { modelName }),
                                                      new Serializable[] { modelName });
            }

            // check if all mandatory attributes are present
            validateAttrsForUserModify(model, targetEntities, isBulkRequest);

            for (RequestEntity entity : targetEntities) {
                RequestDataSet dataSet = getRequestDataSet(entity);
                if (dataSet == null) {
                    if (entity.getEntityData() != null) {
                        Serializable[] params =
                        { model.getName(), entity.getEntitySubType() };
                        RequestLogger.LOGGER.log(Level.SEVERE,
                                                 "IAM-2050055",
                                                 params);
                        throw new InvalidRequestDataException("IAM-2050055",
                                                              LRB.DEFAULT.getString("IAM-2050055",
                                                                                    params),
                                                              params);
                    }
                } else {
                    List<RequestEntityAttribute> attributes =
                        entity.getEntityData();
                    for (RequestEntityAttribute attribute : attributes) {
                        validateRequestEntityAttribute(attribute, dataSet,
                                                       result, isBulkRequest);
                    }
                    String requestType =
                        requestUtil.getRequestType(entity.getEntityType(),
                                                   entity.getOperation());
                    RequestModel requestModel = getRequestModel(requestType);
                    if (requestModel.isCreateRequest()) {
                        checkForMissingAttributes(dataSet, result);
                    }

                }
            }
        }
        RequestServiceException exception = null;
        if (result.getMissingAttributes().size() > 0) {
            // The list's toString wraps the names in brackets, which are cut off here, so [email,
            // manager] becomes "email, manager" in the message.
            String missingAttrNamesList =
                result.getMissingAttributes().toString().substring(1,
                                                                   result.getMissingAttributes().toString().length() -
                                                                   1);
            // These summary errors are added after any per-attribute value errors. So the code the
            // exception carries is a value error when there is one, and otherwise a missing, then
            // system-type, then non-bulk attribute error.
            result.addError(new OIMError("IAM-2050098",
                                         LRB.DEFAULT.getString("IAM-2050098",
                                                               new Object[] { missingAttrNamesList }),
                                         new Serializable[] { missingAttrNamesList }));
        }
        if (result.getSystemTypeAttributes().size() > 0) {
            String systemTypeAttribNames =
                result.getSystemTypeAttributes().toString().substring(1,
                                                                      result.getSystemTypeAttributes().toString().length() -
                                                                      1);
            result.addError(new OIMError("IAM-2050117",
                                         LRB.DEFAULT.getString("IAM-2050117",
                                                               new Object[] { systemTypeAttribNames }),
                                         new Serializable[] { systemTypeAttribNames }));
        }
        if (result.getNonBulkAttributes().size() > 0) {
            String nonBulkAttribNames =
                result.getNonBulkAttributes().toString().substring(1,
                                                                   result.getNonBulkAttributes().toString().length() -
                                                                   1);
            result.addError(new OIMError("IAM-2050057",
                                         LRB.DEFAULT.getString("IAM-2050057",
                                                               new Object[] { nonBulkAttribNames }),
                                         new Serializable[] { nonBulkAttribNames }));
        }
        // Every check above only collects problems into the shared result, so the problems of all
        // beneficiaries and target entities are gathered first. The thrown exception takes its
        // code, message and data from the first error and carries the full list through setErrors.
        if (result.getErrors().size() > 0) {
            String errorCode =
                ((OIMError)result.getErrors().get(0)).getErrorCode();
            Serializable[] errorData =
                ((OIMError)result.getErrors().get(0)).getErrorData();
            String errorMessage =
                ((OIMError)result.getErrors().get(0)).getErrorMessage();
            RequestLogger.LOGGER.log(Level.SEVERE,
                                     errorCode,
                                     errorData);
            RequestServiceException e =
                new RequestServiceException(errorCode, errorMessage,
                                            errorData);
            e.setErrors(result.getErrors());
            throw e;
        }
    }

    /**
     * This returns null if either part is null. An empty first part yields the message alone, with
     * no leading newline; "a" and "b" give "a\nb".
     */
    private String concatenateMessage(String exceptionMessage,
                                      String message) {
        if (exceptionMessage != null && message != null) {
            if (exceptionMessage.length() > 0) {
                return exceptionMessage.concat("\n").concat(message);
            }
            return message;
        }
        return null;
    }

    /**
     * This must run after the entity's attributes were validated, since those calls fill the
     * required-attribute names it compares against. The result is shared across all entities, so a
     * name supplied by any earlier entity also counts as present here. Each missing name is listed
     * once.
     */
    private void checkForMissingAttributes(RequestDataSet dataSet,
                                           RequestDataValidationResult result) {
        List<AttributeReference> attrReferences =
            dataSet.getAttributeReference();
        for (AttributeReference attrReference : attrReferences) {
            boolean isRequired =
                isRequiredAttributeReference(attrReference);
            String attrName = attrReference.getName();
            if (isRequired &&
                !(result.getRequiredAttributes().contains(attrName)) &&
                !(result.getMissingAttributes().contains(attrName))) {
                result.getMissingAttributes().add(attrName);
            }
        }
        List<Attribute> attrs = dataSet.getAttribute();
        for (Attribute attr : attrs) {
            boolean isRequired = isRequiredAttribute(attr);
            String attrName = attr.getName();
            if (isRequired &&
                !(result.getRequiredAttributes().contains(attrName)) &&
                !(result.getMissingAttributes().contains(attrName))) {
                result.getMissingAttributes().add(attrName);
            }
        }
    }

    /**
     * A required reference that is also system type never counts as required, because supplying a
     * system-type attribute is itself reported as an error. Null flags count as false.
     */
    private boolean
    isRequiredAttributeReference(AttributeReference attrReference) {
        boolean isAttrRequired =
            (attrReference.isRequired() != null) ? attrReference.isRequired() :
            false;
        boolean isSystemType =
            (attrReference.isSystemType() != null) ? attrReference.isSystemType() :
            false;
        if (isAttrRequired && !isSystemType) {
            return true;
        }
        return false;
    }

    /**
     * A null flag counts as not required. Plain data set attributes have no system-type exemption.
     */
    private boolean isRequiredAttribute(Attribute attr) {
        boolean isAttrRequired =
            (attr.isRequired() != null) ? attr.isRequired() : false;
        return isAttrRequired;
    }

    /**
     * An unknown name, found neither as a reference nor as an attribute of the data set, aborts at
     * once. Every other problem is only recorded in the result, so validation of the remaining
     * attributes continues.
     */
    public void validateRequestEntityAttribute(RequestEntityAttribute attribute,
                                                RequestDataSet dataSet,
                                                RequestDataValidationResult result,
                                                boolean isBulkRequest) throws RequestServiceException {
        String attributeName = attribute.getName();
        boolean isAttrRequired = false;
        AttributeReference attrReference =
            getAttributeReference(attributeName, dataSet);
        if (attrReference != null) {
            if (attrReference.isSystemType() != null &&
                (attrReference.isSystemType())) {
                result.getSystemTypeAttributes().add(attrReference.getName());
            }
            if (isBulkRequest && !attrReference.isAvailableInBulk()) {
                result.getNonBulkAttributes().add(attrReference.getName());
            }
            isAttrRequired = isRequiredAttributeReference(attrReference);
            List<AttributeReference> datasetChildAttributes =
                attrReference.getAttributeReference();
            boolean isParentAttributeReference =
                ((datasetChildAttributes != null) &&
                 (datasetChildAttributes.size() > 0)) ? true : false;
            // The data set defines children for this attribute. A required parent sent without
            // children is recorded as missing. Otherwise the required children are checked against
            // the ones sent, and each sent child is validated in turn, all into the same flat name
            // sets.
            if (isParentAttributeReference) {
                if (isAttrRequired &&
                    (!(attribute.hasChild()))) {
                    result.getMissingAttributes().add(attribute.getName());
                } else if (attribute.hasChild()) {
                    List<RequestEntityAttribute> childAttributes =
                        attribute.getChildAttributes();
                    checkForRequiredChildAttrRef(datasetChildAttributes,
                                                 childAttributes, null, result);
                    for (RequestEntityAttribute childAttribute : childAttributes) {
                        validateRequestEntityAttribute(childAttribute, dataSet,
                                                       result, isBulkRequest);
                    }
                }
            } else {
                // Only the first error of a failed leaf check is kept, and the remaining
                // attributes still get validated.
                try {
                    validateEntityAttribute(attribute, attrReference);
                } catch (RequestServiceException rse) {
                    result.addError((OIMError)rse.getErrors().get(0));
                }
            }

        } else {
            Attribute attr = getDataSetAttribute(attributeName, dataSet);
            if (attr == null) {
                Serializable[] params =
                { attribute.getName(), dataSet.getName() };
                RequestLogger.LOGGER.log(Level.SEVERE,
                                         "IAM-2050033",
                                         params);
                throw new RequestServiceException("IAM-2050033",
                                                  LRB.DEFAULT.getString("IAM-2050033",
                                                                        params),
                                                  params);
            }
            if (isBulkRequest && !attr.isAvailableInBulk()) {
                result.getNonBulkAttributes().add(attr.getName());
            }
            isAttrRequired = isRequiredAttribute(attr);
            List<Attribute> datasetChildAttributes = attr.getAttribute();
            boolean isParentAttribute =
                ((datasetChildAttributes != null) &&
                 (datasetChildAttributes.size() > 0)) ? true : false;
            if (isParentAttribute) {
                if (isAttrRequired && (!(attribute.hasChild()))) {
                    result.getMissingAttributes().add(attribute.getName());
                } else if (attribute.hasChild()) {
                    List<RequestEntityAttribute> childAttributes =
                        attribute.getChildAttributes();
                    checkForRequiredChildAttr(datasetChildAttributes,
                                              childAttributes, null, result);

                    for (RequestEntityAttribute childAttribute : childAttributes) {
                        validateRequestEntityAttribute(childAttribute, dataSet,
                                                       result, isBulkRequest);
                    }

                }
            } else {
                try {
                    validateEntityAttribute(attribute, attr);
                } catch (RequestServiceException rse) {
                    result.addError((OIMError)rse.getErrors().get(0));
                }
            }
        }
        // This is recorded even when a required parent was also reported missing.
        // checkForMissingAttributes reads these names later to decide what was supplied.
        if (isAttrRequired) {
            result.getRequiredAttributes().add(attribute.getName());
        }

    }
    /**
     * Only one of the two lists is read: request entity attributes win when both are given. With
     * neither list, every required child is reported missing.
     */
    private void checkForRequiredChildAttr(List<Attribute> datasetChildAttrs,
                                           List<RequestEntityAttribute> requestEntityAttributes,
                                           List<RequestBeneficiaryEntityAttribute> beneficiaryEntityAttributes,
                                           RequestDataValidationResult result) {
        for (Attribute datasetChildAttr : datasetChildAttrs) {
            if (datasetChildAttr.isRequired()) {
                boolean isChildAttributePresent = false;
                if (requestEntityAttributes != null) {
                    for (RequestEntityAttribute childAttribute :
                         requestEntityAttributes) {
                        if (childAttribute.getName().equals(datasetChildAttr.getName())) {
                            isChildAttributePresent = true;
                            break;
                        }
                    }
                } else if (beneficiaryEntityAttributes != null) {
                    for (RequestBeneficiaryEntityAttribute childAttribute :
                         beneficiaryEntityAttributes) {
                        if (childAttribute.getName().equals(datasetChildAttr.getName())) {
                            isChildAttributePresent = true;
                            break;
                        }
                    }
                }
                if (!isChildAttributePresent) {
                    result.getMissingAttributes().add(datasetChildAttr.getName());
                }
            }
        }
    }

    /**
     * This follows the same rules as checkForRequiredChildAttr, except that system-type children
     * are exempt through isRequiredAttributeReference.
     */
    private void
    checkForRequiredChildAttrRef(List<AttributeReference> datasetChildAttrRefs,
                                 List<RequestEntityAttribute> requestEntityAttributes,
                                 List<RequestBeneficiaryEntityAttribute> beneficiaryEntityAttributes,
                                 RequestDataValidationResult result) {
        for (AttributeReference datasetChildAttrRef : datasetChildAttrRefs) {
            if (isRequiredAttributeReference(datasetChildAttrRef)) {
                boolean isChildAttributePresent = false;
                if (requestEntityAttributes != null) {
                    for (RequestEntityAttribute childAttribute :
                         requestEntityAttributes) {
                        if (childAttribute.getName().equals(datasetChildAttrRef.getName())) {
                            isChildAttributePresent = true;
                            break;
                        }
                    }
                } else if (beneficiaryEntityAttributes != null) {
                    for (RequestBeneficiaryEntityAttribute childAttribute :
                         beneficiaryEntityAttributes) {
                        if (childAttribute.getName().equals(datasetChildAttrRef.getName())) {
                            isChildAttributePresent = true;
                            break;
                        }
                    }
                }
                if (!isChildAttributePresent) {
                    result.getMissingAttributes().add(datasetChildAttrRef.getName());
                }
            }
        }
    }    

}
