package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import oracle.iam.exception.OIMError;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.platform.Platform;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.plugins.RequestDataValidator;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.PluginUtils;
import oracle.iam.request.util.RequestNotificationUtil;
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
     * Unknown names abort the whole validation with an exception, but every other problem is
     * collected into result so one pass can report them all. Names are looked up as attribute
     * references of the dataset first, and only then as dataset attributes.
     */
    public void validateBeneficiaryEntityAttribute(RequestBeneficiaryEntityAttribute attribute, RequestDataSet dataSet, RequestDataValidationResult result, boolean isBulkRequest) throws RequestServiceException {
        String attributeName = attribute.getName();
        boolean isAttrRequired = false;
        // check if beneficiary entity attribute is an attribute reference of the current dataset
        AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
        if (attrReference != null) {
            // attribute reference valid
            if (attrReference.isSystemType() != null && attrReference.isSystemType()) {
                result.getSystemTypeAttributes().add(attrReference.getName());
            }
            if (isBulkRequest && !attrReference.isAvailableInBulk()) {
                result.getNonBulkAttributes().add(attrReference.getName());
            }
            isAttrRequired = isRequiredAttributeReference(attrReference);
            List<AttributeReference> datasetChildAttributes = attrReference.getAttributeReference();
            boolean isParentAttributeReference = datasetChildAttributes != null && datasetChildAttributes.size() > 0;
            if (isParentAttributeReference) {
                // A required parent with no children is reported as missing and not descended
                // into. A non-required parent with no children is skipped entirely.
                if (isAttrRequired && !attribute.hasChild()) {
                    result.getMissingAttributes().add(attribute.getName());
                } else if (attribute.hasChild()) {
                    List<RequestBeneficiaryEntityAttribute> childAttributes = attribute.getChildAttributes();
                    // Required child references are checked against the supplied children before
                    // recursing, so a missing child is reported even if no supplied child refers
                    // to it.
                    checkForRequiredChildAttrRef(datasetChildAttributes, null, childAttributes, result);
                    for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
                        // recursively validate each child attribute
                        validateBeneficiaryEntityAttribute(childAttribute, dataSet, result, isBulkRequest);
                    }
                }
            } else {
                // it is a leaf level attribute
                try {
                    validateBeneficiaryEntityAttribute(attribute, attrReference);
                } catch (RequestServiceException rse) {
                    // Only the first error of the exception is recorded, and sibling attributes
                    // keep being validated after a leaf fails.
                    result.addError((OIMError) rse.getErrors().get(0));
                }
            }
        } else {
            // attribute reference is not found, so lets check for dataset attribute (user defined attributes)
            Attribute attr = getDataSetAttribute(attributeName, dataSet);
            if (attr == null) {
                // An attribute found neither as a reference nor as a dataset attribute cannot be
                // validated at all, so this throws instead of adding to result.
                Serializable[] params = { attribute.getName(), dataSet.getName() };
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050033", params);
                throw new RequestServiceException("IAM-2050033", LRB.DEFAULT.getString("IAM-2050033", params), params);
            }

            // attribute found in dataset
            if (isBulkRequest && !attr.isAvailableInBulk()) {
                result.getNonBulkAttributes().add(attr.getName());
            }
            isAttrRequired = isRequiredAttribute(attr);
            List<Attribute> datasetChildAttributes = attr.getAttribute();
            boolean isParentAttribute = datasetChildAttributes != null && datasetChildAttributes.size() > 0;
            if (isParentAttribute) {
                if (isAttrRequired && !attribute.hasChild()) {
                    result.getMissingAttributes().add(attribute.getName());
                } else if (attribute.hasChild()) {
                    List<RequestBeneficiaryEntityAttribute> childAttributes = attribute.getChildAttributes();
                    checkForRequiredChildAttr(datasetChildAttributes, null, childAttributes, result);
                    for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
                        validateBeneficiaryEntityAttribute(childAttribute, dataSet, result, isBulkRequest);
                    }
                }
            } else {
                // it is a leaf level attribute
                try {
                    validateBeneficiaryEntityAttribute(attribute, attr);
                } catch (RequestServiceException rse) {
                    result.addError((OIMError) rse.getErrors().get(0));
                }

            }
        }
        // The parent name is added after its children have been validated, so children land in the
        // required list before their parent.
        if (isAttrRequired) {
            result.getRequiredAttributes().add(attribute.getName());
        }
    }

    public void validateEntityAttribute(RequestEntityAttribute attribute, AttributeReference attrRef) throws RequestServiceException {

        // When the definition gives no length, the limit is 255. Null required and masked flags
        // mean false.
        int maxLength = (attrRef.getLength() != null) ? attrRef.getLength().intValue() : 255;
        boolean isAttrRequired = (attrRef.isRequired() != null) ? attrRef.isRequired().booleanValue() : false;
        boolean isMasked = (attrRef.isMasked() != null) ? attrRef.isMasked().booleanValue() : false;
        boolean isMultiValued = attrRef.isMultiValued();
        // MLS is copied onto the attribute only when the reference defines it. The Attribute
        // overloads never touch MLS.
        if(attrRef.isMls() != null){
            attribute.setMLS(attrRef.isMls());
        }
        validateEntityAttribute(attribute, (attrRef.getType()), isAttrRequired, maxLength, isMasked, isMultiValued);
    }

    public void validateEntityAttribute(RequestEntityAttribute attribute, Attribute attrRef) throws RequestServiceException {

        int maxLength = (attrRef.getLength() != null) ? attrRef.getLength().intValue() : 255;
        boolean isAttrRequired = (attrRef.isRequired() != null) ? attrRef.isRequired().booleanValue() : false;
        boolean isMasked = (attrRef.isMasked() != null) ? attrRef.isMasked().booleanValue() : false;
        // Dataset attributes are always validated as single-valued.
        validateEntityAttribute(attribute, attrRef.getType(), isAttrRequired, maxLength, isMasked, false);
    }

    public void validateBeneficiaryEntityAttribute(RequestBeneficiaryEntityAttribute attribute, AttributeReference attrRef) throws RequestServiceException {

        int maxLength = (attrRef.getLength() != null) ? attrRef.getLength().intValue() : 255;
        boolean isAttrRequired = (attrRef.isRequired() != null) ? attrRef.isRequired().booleanValue() : false;
        boolean isMasked = (attrRef.isMasked() != null) ? attrRef.isMasked().booleanValue() : false;
        if(attrRef.isMls() != null){
            attribute.setMLS(attrRef.isMls());
        }
        validateBeneficiaryEntityAttribute(attribute, attrRef.getType(), isAttrRequired, maxLength, isMasked);
    }

    public void validateBeneficiaryEntityAttribute(RequestBeneficiaryEntityAttribute attribute, Attribute attrRef) throws RequestServiceException {

        int maxLength = (attrRef.getLength() != null) ? attrRef.getLength().intValue() : 255;
        boolean isAttrRequired = (attrRef.isRequired() != null) ? attrRef.isRequired().booleanValue() : false;
        boolean isMasked = (attrRef.isMasked() != null) ? attrRef.isMasked().booleanValue() : false;
        validateBeneficiaryEntityAttribute(attribute, attrRef.getType(), isAttrRequired, maxLength, isMasked);
    }

    private void validateEntityAttribute(RequestEntityAttribute attribute, String type, boolean isAttrRequired, int maxLength, boolean isMasked, boolean isMultiValued) throws RequestServiceException {

        if (attribute.getType() == null) {
            Serializable[] params = new Serializable[] { attribute.getName() };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050060", attribute.getName());
            throw new RequestServiceException("IAM-2050060", LRB.DEFAULT.getString("IAM-2050060", new Object[] { attribute.getName() }), params);
        }
        // An enum's valueOf throws for a name that is not one of its constants, so an unknown
        // definition type fails here rather than at the comparison.
        RequestEntityAttribute.TYPE attrType = RequestEntityAttribute.TYPE.valueOf(type);
        if (!attrType.equals(attribute.getType())) {
            Serializable[] params = new Serializable[] { attribute.getName(), attribute.getType().toString(), type };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050061", params);
            throw new RequestServiceException(LRB.DEFAULT.getString("IAM-2050061", params));
        }

        // The definition decides masking and overrides whatever the caller set.
        if (attribute.isMasked() != isMasked) {
            attribute.setMasked(isMasked);
        }

        // A single-valued attribute must not carry a values list, even an attribute that also has
        // a single value. An empty list is allowed.
        if (!isMultiValued && attribute.getValues() != null && attribute.getValues().size() > 0) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050233", attribute.getName());
            Serializable[] params = new Serializable[] { attribute.getName() };
            throw new RequestServiceException("IAM-2050233", LRB.DEFAULT.getString("IAM-2050233", new Object[] { attribute.getName() }), params);
        }

        // A multi-valued attribute must use the values list only. Both shape checks run before any
        // value is inspected.
        if (isMultiValued && attribute.getValue() != null) {
            Serializable[] params = new Serializable[] { attribute.getName() };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050232", attribute.getName());
            throw new RequestServiceException("IAM-2050232", LRB.DEFAULT.getString("IAM-2050232", new Object[] { attribute.getName() }), params);
        }

        // For multi-valued attributes an empty list counts as no value, so a required one falls
        // through to IAM-2050063.
        if (attribute.getValue() != null || (isMultiValued && attribute.getValues() != null && attribute.getValues().size() > 0)) {
            isValidValue(attribute, maxLength);

            // Only required String attributes get the blank check. The cast relies on the declared
            // type having matched above. For example, "   " trims to "" and is rejected.
            if (attribute.getValue() != null && isAttrRequired && attrType == RequestEntityAttribute.TYPE.String) {
                if ("".equalsIgnoreCase(((String) attribute.getValue()).trim())) {
                    Serializable[] params = new Serializable[] { attribute.getName() };
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050246", attribute.getName());
                    throw new RequestServiceException("IAM-2050246", LRB.DEFAULT.getString("IAM-2050246", new Object[] { attribute.getName() }), params);
                }
            }
        } else if (isAttrRequired) {
            // attribute is required and value is not provided
            Serializable[] params = new Serializable[] { attribute.getName() };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050063", attribute.getName());
            throw new RequestServiceException("IAM-2050063", LRB.DEFAULT.getString("IAM-2050063", new Object[] { attribute.getName() }), params);
        }
    }

    /**
     * This variant has no multi-valued handling and only looks at the single value.
     */
    private void validateBeneficiaryEntityAttribute(RequestBeneficiaryEntityAttribute attribute, String type, boolean isAttrRequired, int maxLength, boolean isMasked) throws RequestServiceException {

        if (attribute.getType() == null) {
            Serializable[] params = new Serializable[] { attribute.getName() };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050060", attribute.getName());
            throw new RequestServiceException("IAM-2050060", LRB.DEFAULT.getString("IAM-2050060", new Object[] { attribute.getName() }), params);
        }
        RequestBeneficiaryEntityAttribute.TYPE attrType = RequestBeneficiaryEntityAttribute.TYPE.valueOf(type);
        if (!attrType.equals(attribute.getType())) {
            Serializable[] params = new Serializable[] { attribute.getName(), attribute.getType().toString(), type };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050061", params);
            throw new RequestServiceException("IAM-2050061", LRB.DEFAULT.getString("IAM-2050061", params), params);
        }
        if (attribute.isMasked() != isMasked) {
            attribute.setMasked(isMasked);
        }
        if (attribute.getValue() != null) {
            isValidValue(attribute, maxLength);

            if (attribute.getValue() != null && isAttrRequired && attrType == RequestBeneficiaryEntityAttribute.TYPE.String) {
                if ("".equalsIgnoreCase(((String) attribute.getValue()).trim())) {
                    Serializable[] params = new Serializable[] { attribute.getName() };
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050246", attribute.getName());
                    throw new RequestServiceException("IAM-2050246", LRB.DEFAULT.getString("IAM-2050246", new Object[] { attribute.getName() }), params);
                }
            }
        } else if (isAttrRequired) {
            // attribute is required and value is not provided
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050063", attribute.getName());
            throw new RequestServiceException("IAM-2050063", LRB.DEFAULT.getString("IAM-2050063", new Object[] { attribute.getName() }), new Serializable[] { attribute.getName() });
        }
    }

    /**
     * Only top-level requests are validated here, and requests with a parent skip all checks. When
     * beneficiaries are present, the request-level target entities are not handed to plugins.
     */
    public void validateRequest(Request request, String modelName) throws RequestServiceException, InvalidRequestDataException {

        List<Beneficiary> beneficiaries = request.getBeneficiaries();
        List<RequestEntity> targetEntities = request.getTargetEntities();
        RequestUtil.getInstance();
        if (request.getParentRequest() == null) {
            if (beneficiaries != null && beneficiaries.size() > 0) {
                for (Beneficiary beneficiary : beneficiaries) {
                    beneficiary.getTargetEntities();
					// A null or empty beneficiary type is rejected, and the message uses the user
					// display name of the beneficiary key.
					if (beneficiary.getBeneficiaryType() == null || beneficiary.getBeneficiaryType().equals("")) {
						String beneficiaryDisplayName = RequestUtil.getInstance().
								getUserDisplayName(beneficiary.getBeneficiaryKey());
						Serializable[] params = { beneficiaryDisplayName };
						throw new InvalidRequestDataException("IAM-2050230", LRB.DEFAULT.getString("IAM-2050230", params), params);
					} else if (beneficiary.getBeneficiaryType().equalsIgnoreCase("User")) {
						// just to check the user is valid or not
						UserManagerInternal userManager = (UserManagerInternal) Platform.getService(UserManagerInternal.class);
						String userKey = beneficiary.getBeneficiaryKey();
						Set<String> retAttrs = new HashSet<String>();
						// One attribute is enough, since the lookup only has to succeed.
						retAttrs.add("User Login");
						try {
							userManager.getDetails(userKey, retAttrs, false);
						} catch (NoSuchUserException e) {
							Serializable[] params = { userKey };
							RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050114", params);
							InvalidRequestDataException invalidRequestDataException = new InvalidRequestDataException("IAM-2050114",
									LRB.DEFAULT.getString("IAM-2050114", params), params, e);
							throw invalidRequestDataException;
						} catch (Exception e) {
							Serializable[] params = { userKey };
							RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050115", params);
							RequestServiceException requestServiceException = new RequestServiceException("IAM-2050115",
									LRB.DEFAULT.getString("IAM-2050115", params), params, e);
							throw requestServiceException;
						}
					}
                    invokeRequestDataValidatorPlugin(request, beneficiary);
                }
            } else if (targetEntities != null && targetEntities.size() > 0) {
                invokeRequestDataValidatorPlugin(request);
            }
        }
    }

    /**
     * Callers in this class reach this only with a non-empty target entity list.
     */
    private void invokeRequestDataValidatorPlugin(Request request) throws InvalidRequestDataException, RequestServiceException {

        // create a wrapper request with request data
        List<RequestEntity> targetEntities = request.getTargetEntities();

        for (RequestEntity entity : targetEntities) {
            invokeRequestDataValidatorPlugin(request, entity);
        }
    }

    /**
     * Each entity is wrapped alone in its own RequestData with no beneficiaries, so plugins see
     * one entity per call.
     */
    private void invokeRequestDataValidatorPlugin(Request request, RequestEntity entity) throws InvalidRequestDataException, RequestServiceException {

        RequestUtil.getInstance();

        // create a wrapper request with request data
        List<RequestEntity> reqEntityList = new ArrayList<RequestEntity>();
        reqEntityList.add(entity);
        // Template name, justification, execution date and template attributes are carried over so
        // plugins see the request context.
        RequestData requestData = new RequestData(request.getRequestTemplateName(), request.getJustification(), request.getExecutionDate(), null, reqEntityList);
        requestData.setTemplateAttributes(request.getTemplateAttributes());
        try {
            //getting request DataSet
            RequestDataSet dataset = getRequestDataSet(entity);

            //fetching data validation Plugins
            PluginUtils pUtils = PluginUtils.getInstance();
            List<RequestDataValidator> validationPlugins = pUtils.getDataValidatorPlugins(dataset);

            for (RequestDataValidator validationPlugin : validationPlugins) {
                validationPlugin.validate(requestData);
            }
        } catch (InvalidRequestDataException ie) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050044");
            Serializable[] params = new Serializable[] { ie };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
            throw ie;
        }
    }

    private void invokeRequestDataValidatorPlugin(Request request, Beneficiary beneficiary) throws InvalidRequestDataException, RequestServiceException {

        List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();

        if (entities != null && entities.size() > 0) {
            for (RequestBeneficiaryEntity entity : entities) {
                invokeRequestDataValidatorPlugin(request, beneficiary, entity);
            }
        }
    }

    /**
     * Plugins receive a fresh beneficiary holding only the key, the type and this single entity,
     * never the beneficiary's other entities.
     */
    private void invokeRequestDataValidatorPlugin(Request request, Beneficiary beneficiary, RequestBeneficiaryEntity entity) throws InvalidRequestDataException, RequestServiceException {

        //getting request DataSet
        RequestDataSet dataset = getRequestDataSet(entity);

        //fetching data validation Plugins
        PluginUtils pUtils = PluginUtils.getInstance();
        List<RequestDataValidator> validationPlugins = pUtils.getDataValidatorPlugins(dataset);

        // If no validator found for the entity then ignore this.
        if (validationPlugins.isEmpty()) {
            Serializable[] params = new Serializable[] { dataset.getName() };
            RequestLogger.LOGGER.log(Level.FINEST, "IAM-2053010", params);
            return;
        }

        // create a wrapper request with request data
        List<Beneficiary> benList = new ArrayList<Beneficiary>();
        List<RequestBeneficiaryEntity> benEntityList = new ArrayList<RequestBeneficiaryEntity>();
        benEntityList.add(entity);
        Beneficiary ben = new Beneficiary();
        ben.setBeneficiaryKey(beneficiary.getBeneficiaryKey());
        ben.setBeneficiaryType(beneficiary.getBeneficiaryType());
        ben.setTargetEntities(benEntityList);
        benList.add(ben);
        RequestData requestData =
            new RequestData(request.getRequestTemplateName(), request.getJustification(), request.getExecutionDate(), benList, null);
        requestData.setTemplateAttributes(request.getTemplateAttributes());

        try {
            for (RequestDataValidator validationPlugin : validationPlugins) {
                validationPlugin.validate(requestData);
            }
        } catch (InvalidRequestDataException ie) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050044");
            Serializable[] params = new Serializable[] { ie };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
            throw ie;
        }
    }

    /**
     * Beneficiaries, entities and template attributes are normalised before the requester key is
     * set and the request is stored. The stage is set to "Request Created" only after creation
     * notifications were sent.
     */
    public Request createRequest(String requesterKey,
                                 RequestData reqData) throws InvalidRequestException,
                                                             RequestServiceException,
                                                             BulkEntitiesAddException,
                                                             BulkBeneficiariesAddException,
                                                             InvalidRequestDataException {
        Request request;
        BasicRequest basicRequest = new BasicRequest(reqData);
        basicRequest.updateBeneficiaries();
        basicRequest.updateEntities();
        basicRequest.updateTemplateAttributes();
        basicRequest.setRequesterKey(requesterKey);
        RequestUtil reqUtil = RequestUtil.getInstance();
        request = createRequest(basicRequest, reqUtil.getRequestType(reqData));
        RequestNotificationUtil.sendNotificationsForRequestCreation(request);
        long reqKey = request.getRequestKey();
        updateRequestStageAndStatus(reqKey, "Request Created");
        return request;
    }

    /**
     * The ID is generated from the request contents without a template name. A null ID leaves any
     * existing ID on the request untouched.
     */
    private Request createRequest(Request request, String requestType) throws InvalidRequestException,
                                                                              RequestServiceException,
                                                                              BulkEntitiesAddException,
                                                                              BulkBeneficiariesAddException,
                                                                              InvalidRequestDataException {

        // Generate request ID
        RequestData requestData =
            new RequestData(null, // no template name
                            request.getJustification(), request.getExecutionDate(), request.getBeneficiaries(),
                            request.getTargetEntities());

        String reqId = generateRequestID(requestData);

        if (reqId != null){
            request.setRequestID(reqId);
		}

        request.setRequestModelName(requestType);
        // The beneficiary type is always stored as "User", whatever the request held.
        request.setBeneficiaryType("User");

        // Only top-level requests are encrypted before storing.
        if (request.getParentRequest() == null) {
            encryptRequestData(request);
        }
        // Default MLS values are copied in before persisting and restored on the clone afterwards,
        // so the order around reqRepos.createRequest matters.
        copyDefaultMLSValues(request);
        RequestRepository reqRepos = RequestRepository.getInstance();
        // The initial stage must be set before the repository stores the request.
        reqRepos.setInitialRequestStage(request);
        Request requestClone = reqRepos.createRequest(request);        
        restoreMLSValues(requestClone);
        // Decryption is applied to the clone returned by the repository, so the history update and
        // the caller work with that clone. The argument is not decrypted here.
        decryptRequestData(requestClone);
        updateRequestHistoryBeneficiariesAndEntities(requestClone);
        return requestClone;
    }
}
