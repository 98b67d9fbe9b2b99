package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.plugins.SODCheckObligation;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.orchestration.RequestOrchestration;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestValidationUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestTemplateAttribute;

public class RequestEngine {

    /**
     * Return true if any SOD check obligation plugin requires an SOD check
     * for the given request data.
     */
    private boolean isSODCheckRequired(RequestData requestData) throws OIMServiceException {
        // Stays false when no plugin is registered or none asks for a check. The loop stops at the
        // first plugin that returns true, so later plugins are not consulted after that.
        boolean isSODRequired = false;
        try {
            PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
            List<Plugin>   plugins        = pluginRegistry.getPlugins(SODCheckObligation.class.getName());
            if (plugins != null && plugins.size() > 0) {
                for (Plugin plugin : plugins) {
                    SODCheckObligation sodplugin = (SODCheckObligation) plugin.getInstance();
                    isSODRequired = sodplugin.isSODCheckRequired(requestData);
                    if (isSODRequired) {
                        break;
                    }
                }
            }
        } catch (PluginStoreException e) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050142");
            OIMServiceException oimSrvcException = new OIMServiceException("IAM-2050142", LRB.DEFAULT.getString("IAM-2050142"), null, e);
            throw oimSrvcException;
        } catch (PluginException e) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050143");
            OIMServiceException oimSrvcException = new OIMServiceException("IAM-2050143", LRB.DEFAULT.getString("IAM-2050143"), null, e);
            throw oimSrvcException;
        }

        return isSODRequired;
    }

    /**
     * Update the request data against given request ID
     * @throws RequestServiceException
     * @throws InvalidRequestDataException 
     */
    void updateRequestData(String reqId, 
                                   List<RequestBeneficiaryEntity> beneficiaryEntities,
                                   List<RequestEntity> entities,
                                   List<RequestTemplateAttribute> additionalAttributes, 
                                   boolean isAuthorizationRequired) throws RequestServiceException, 
                                                                           InvalidRequestDataException {
        // The clone carries a transient transaction, so changes made to it during validation are
        // not the persisted request. Persistence happens through the repository calls at the end.
        RequestRepository requestRepository = RequestRepository.getInstance();
        //Create a clone of the Request with transient transaction for invoking the update Data validator plugins
        Request request = requestRepository.getRequestCloneWithTxn(reqId);
        //Validate the Input parameters
        validateInputParameters(reqId, beneficiaryEntities, entities);
        // Input checks run first, so an empty id or a bad list combination fails before any
        // permission or stage lookup.
        if (isAuthorizationRequired) {
            authCheckForUpdatingReqData(reqId);
        }
        validateAdditionalDataToBeUpdated(beneficiaryEntities, entities, additionalAttributes);
        // The additional attributes are applied to the transient clone first, so the validator
        // plugins and the orchestration see them. They are written to storage only after
        // validation has passed.
        if (additionalAttributes != null && !additionalAttributes.isEmpty()) {
            requestRepository.updateRequestAdditonalAttributes(request, additionalAttributes);
        }
        // Bulk requests skip the orchestration update in validateUpdatedRequestData and skip the
        // attribute merge below.
        boolean isBulk = isBulkRequest(request);
        /*
         * Validate the given data and update the orchestration
         */
        validateUpdatedRequestData(reqId, request, beneficiaryEntities, entities, isBulk);


        // The supplied entity may carry only the changed attributes. Stored attributes whose names
        // (compared ignoring case) are missing from it are appended, so the persisted entity data
        // stays complete. Example: stored A, B, C and supplied b gives b, A, C, with supplied
        // values winning.
        if (!isBulk) {
            /*
             * Add the existing attributes of the request that are not part of
             * the updated data.
             */
            if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
                // Only the stored request's first beneficiary and its first target entity are
                // merged, against the first supplied beneficiary entity. Any further supplied
                // entities are persisted exactly as given.
                RequestBeneficiaryEntity reqBenEntity = request.getBeneficiaries().get(0).getTargetEntities().get(0);
                List<RequestBeneficiaryEntityAttribute> reqBenEntityData = reqBenEntity.getEntityData();
                RequestBeneficiaryEntity benEntity = beneficiaryEntities.get(0);
                List<RequestBeneficiaryEntityAttribute> benEntityData = benEntity.getEntityData();

                for (RequestBeneficiaryEntityAttribute reqbeattr : reqBenEntityData) {
                    boolean matchFound = false;
                    for (RequestBeneficiaryEntityAttribute beattr : benEntityData) {
                        if (reqbeattr.getName().equalsIgnoreCase(beattr.getName())) {
                            matchFound = true;
                            break;
                        }
                    }
                    if (!matchFound) {
                        // This appends to the caller's list, so the caller sees the merged
                        // attributes after the call.
                        benEntityData.add(reqbeattr);
                    }
                }

            } else {
                // This branch is taken when the stored request has no beneficiaries. The first
                // stored target entity is merged into the first supplied entity, using the same
                // case-insensitive name match.
                RequestEntity reqEntity = request.getTargetEntities().get(0);
                List<RequestEntityAttribute> reqEntityData = reqEntity.getEntityData();
                RequestEntity entity = entities.get(0);
                List<RequestEntityAttribute> entityData = entity.getEntityData();

                for (RequestEntityAttribute reqeattr : reqEntityData) {
                    boolean matchFound = false;
                    for (RequestEntityAttribute eattr : entityData) {
                        if (reqeattr.getName().equalsIgnoreCase(eattr.getName())) {
                            matchFound = true;
                            break;
                        }
                    }
                    if (!matchFound) {
                        entityData.add(reqeattr);
                    }
                }
            }
        }
        //Persist the updated data
        if (beneficiaryEntities != null) {
            // validateInputParameters guarantees that exactly one of the two lists is non-null, so
            // the else branch always has entities.
            requestRepository.updateBeneficiaryData(reqId, beneficiaryEntities);
        } else {
            requestRepository.updateEntityData(reqId, entities);
        }
        if (additionalAttributes != null && !additionalAttributes.isEmpty()) {
            // The attributes are persisted last, after validation and orchestration updates have
            // succeeded.
            requestRepository.updateAdditionalAttributes(reqId, additionalAttributes);
        }

    }

    /**
     * The additional data should be part of the target entity or beneficiary entity.
     * 
     * @throws RequestServiceException
     */
    private void validateAdditionalDataToBeUpdated( List<RequestBeneficiaryEntity> beneficiaryEntities,
                                                    List<RequestEntity> entities,
                                                    List<RequestTemplateAttribute> additionalAttributes) throws RequestServiceException {
        // Only the lists that were supplied are checked; validateInputParameters has already
        // ensured exactly one of them is non-null.
        if (entities != null) {
            RequestValidationUtil.validateAdditionalDataInTargetEntites(entities);
        }
        if (beneficiaryEntities != null) {
            RequestValidationUtil.validateAdditionalDataInBeneficiaryEntities(beneficiaryEntities); 
        }
        if (additionalAttributes != null && !additionalAttributes.isEmpty()) {
            RequestValidationUtil.validateAdditionalRequestAttributes(additionalAttributes);
        }
    }

    /**
     * The caller must hold approver permission, and the request must be in one of three stages. A
     * permission failure carries the user login and request id. A stage failure carries the
     * request id and its current stage.
     */
    private void authCheckForUpdatingReqData(String reqId) throws RequestServiceException {
        if (!hasApproverPermission(reqId, true)) {
            String userLogin = ContextManager.getOIMUser();
            Serializable[] params = new Serializable[]{userLogin, reqId};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050234", params);
            RequestServiceException requestServiceException = new RequestServiceException(new NoRequestPermissionException(LRB.DEFAULT.getString("IAM-2050234", params)));
            requestServiceException.setErrorCode("IAM-2050234");
            requestServiceException.setErrorData(params);
            throw requestServiceException;
        }
        RequestRepository requestRepository = RequestRepository.getInstance();
        String requestStage = requestRepository.getRequestStageById(reqId);
        // Stage names are compared ignoring case.
        if (!requestStage.equalsIgnoreCase("Obtaining Request Approval") && 
            !requestStage.equalsIgnoreCase("Obtaining Operation Approval") &&
            !requestStage.equalsIgnoreCase("Provide Information")) {
            Serializable[] params = new Serializable[]{reqId, requestStage};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050122", params);
            throw new RequestServiceException("IAM-2050122", LRB.DEFAULT.getString("IAM-2050122", params), params);
        }
    }

    /**
     * Validate the updated data of the request and update its orchestration.
     *
     * @throws RequestServiceException
     */
    private void validateUpdatedRequestData(String reqId, 
                                               Request request,
                                               List<RequestBeneficiaryEntity> beneficiaryEntities,
                                               List<RequestEntity> entities, 
                                               boolean isBulk) throws RequestServiceException,
            InvalidRequestDataException {

        //Validate the request data
        if (beneficiaryEntities != null) {
            // Attribute writability is checked before the context is pushed, so these failures
            // need no context cleanup.
            validateBeneficiaryEntities(beneficiaryEntities, isBulk);
        } else {
            validateTargetEntities(entities, isBulk);
        }
        Orchestration orchestration = null;
        try {
            //Set the request in the context
            ContextManager.pushContext(String.valueOf(request.getRequestKey()), ContextManager.ContextTypes.REQUEST,
                    request.getRequestModelName());
            // The flag is set after the context push, so validator plugins and orchestration
            // handlers can tell that an approver is updating the request. The finally block clears
            // the flag and pops the context on every exit, including the bulk return and
            // exceptions.
            ContextManager.setValue("isApproverUpdate", new ContextAwareString("true"));
            invokeRequestDataValidatorPlugins(request, beneficiaryEntities, entities);
            if (isBulk) {
                // Bulk requests stop after the validator plugins, and their orchestration is left
                // unchanged here.
                return;
            }
            long orchProcessId = request.getOrchID();
            OrchestrationEngine orchEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
            // An orchestration id of 0 means none exists yet, so a new one is created and
            // validated instead of being updated.
            if (orchProcessId != 0) {
                // The old parameters are snapshotted before updateOrchestrationParameters changes
                // them. This lets the handlers run by validate and by the post-submission event
                // compare old and new values.
                orchestration = (Orchestration)orchEngine.getOrchestration(orchProcessId);
                //Set the existing orchestration parameters to the orchestration.
                setExistingOrchestrationParameters(orchestration);
                //Update the orch parameters
                updateOrchestrationParameters(request, orchestration.getParameters(), beneficiaryEntities);
                OrchestrationEngine orchestrationEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
                //Validate the orchestration to see if the parameters are compatible or not.
                orchestrationEngine.validate(orchestration);
                // The stored orchestration is replaced only after validate has accepted the new
                // parameters.
                orchestrationEngine.updateOrchestration(request.getOrchID(), orchestration);
                //Customer handler to apply any updated business logic.
                processPostSubmissionHandlerEvent(request, orchestration);
                // The request is refreshed from the parameters after the post-submission handler,
                // so it picks up any changes that handler made.
                updateRequestWithOrchestrationParameters(request, orchestration);
            } else {
                //Create and validate the orchestration as request is updated.
                createAndValidateOrchestration(request, isBulk);
            }
        } catch (ValidationFailedException e) {
            // Only ValidationFailedException is wrapped, with its message logged. Other exceptions
            // pass through unchanged but still run the cleanup below.
            Serializable[] params = new Serializable[]{e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050150", params);
            throw new RequestServiceException(e);
        } finally {
            //Reset the orchestration params set for validation
            if (orchestration != null) {
                // The orchestration is non-null only on the update path; the create path never
                // stores a snapshot.
                unsetExistingOrchestrationParameters(orchestration);
            }
            // This clears the value set before validation so that later work in the same context
            // does not see an approver update.
            ContextManager.setValue("isApproverUpdate", null, true);
            ContextManager.popContext();
        }
    }

    
    /**
     * The orchestration is created and validated, then started through the pre-process path. A
     * validation failure prevents the start.
     */
    OrchestrationResult createAndStartOrchestration(Request request, boolean isBulk) throws RequestServiceException {
        Orchestration orchestration = createAndValidateOrchestration(request, isBulk);
        OrchestrationResult orchResult = startOrchestrationFromPreProcess(orchestration, request, true);
        return orchResult;
    }

    
    private Orchestration createAndValidateOrchestration(Request request, boolean isBulk) throws RequestServiceException {
        OrchestrationEngine orchEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
        Orchestration orchestration =
            createOrchestration(request, getRequestModel(request.getRequestModelName()), isBulk);
        orchEngine.validate(orchestration);
        return orchestration;
    }

    /**
     * Update the request with the orchestration parameters
     */
    private void updateRequestWithOrchestrationParameters(Request request, Orchestration orchestration) throws RequestServiceException {
        // The plugin is looked up only when the model declares an orchestration plugin class.
        // Without one, the request keeps its current values.
        RequestModel model = getRequestModel(request.getRequestModelName());
        oracle.iam.request.model.vo.Orchestration modelOrchestration = model.getOrchestration();
        String orchstrationClass = null;
        if (modelOrchestration != null) {
            orchstrationClass = modelOrchestration.getPluginClassName();
        }
        RequestOrchestration orchPlugin = null;
        if (orchstrationClass != null) {
            orchPlugin = getOrchestrationPlugin(request, model);
        }
        if (orchPlugin != null) {
            orchPlugin.updateRequestWithOrchestrationParameters(request, orchestration.getParameters());
        }
    }


    /**
     * Remove the copy of the existing orchestration parameters
     * from the inter event data of the orchestration.
     */
    private void unsetExistingOrchestrationParameters(Orchestration orchestration) {
        // This expects the map that setExistingOrchestrationParameters created or kept.
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        interEventData.remove("ExistingOrchestrationParameters");
    }

    /**
     * Keep a copy of the current orchestration parameters
     * in the inter event data of the orchestration.
     */
    private void setExistingOrchestrationParameters(Orchestration orchestration) {
        // This is a shallow copy. Later puts or removes on the parameter map do not reach the
        // snapshot, but the value objects are shared.
        HashMap<String, Serializable> existingOrchestrationParameters = new HashMap<String, Serializable>();
        existingOrchestrationParameters.putAll(orchestration.getParameters());
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        // The map is created when absent, so unsetExistingOrchestrationParameters can remove the
        // key without a null check.
        if (interEventData == null) {
            interEventData = new HashMap<String, Serializable>();
            orchestration.setInterEventData(interEventData);
        }
        interEventData.put("ExistingOrchestrationParameters", existingOrchestrationParameters);
    }

    /**
     * Invoke the validate request data handler.
     * 
     * @throws oracle.iam.request.exception.InvalidRequestDataException
     * @throws oracle.iam.request.exception.RequestServiceException
     */
    private void invokeRequestDataValidatorPlugins(Request request, 
                                                    List<RequestBeneficiaryEntity> beneficiaryEntities,
                                                    List<RequestEntity> entities) throws InvalidRequestDataException,
                                                                                         RequestServiceException {
        RequestRepository repository = RequestRepository.getInstance();
        // Each supplied beneficiary entity is matched against every stored beneficiary that has
        // target entities. Each entity the repository reports as matched and updated is passed to
        // the validator plugin. Beneficiaries without target entities are skipped.
        if (beneficiaryEntities != null) {
            for (RequestBeneficiaryEntity benEntity : beneficiaryEntities) {
                for (Beneficiary beneficiary : request.getBeneficiaries()) {
                    if (beneficiary.getTargetEntities() != null && beneficiary.getTargetEntities().size() > 0) {
                        List<RequestBeneficiaryEntity> reqBenEntities = beneficiary.getTargetEntities();
                        List<RequestBeneficiaryEntity> updatedBenEntities =
                            repository.updateMatchedEntity(request.getRequestID(), benEntity, reqBenEntities);
                        for (RequestBeneficiaryEntity updatedEntity : updatedBenEntities) {
                                invokeRequestDataValidatorPlugin(request, beneficiary, updatedEntity);
                        }
                    }
                }
            }
        } else {
            // Each supplied entity is matched against the stored target entities, and the
            // validator runs once per updated match.
            List<RequestEntity> targetEntities = request.getTargetEntities();
            for (RequestEntity reqEntity : entities) {
                List<RequestEntity> updatedEntities =
                    repository.updateMatchedEntity(request.getRequestID(), targetEntities, reqEntity);
                for (RequestEntity updatedEntity : updatedEntities) {
                    invokeRequestDataValidatorPlugin(request, updatedEntity);
                }
            }
        }

    }

    /**
     * Validate the Target Entities for update 
     * To check for attributes are writable or not.
     *
     * @throws RequestServiceException
     */
    private void validateTargetEntities(List<RequestEntity> entities, boolean checkForBulkUpdateOnly) throws RequestServiceException {
        // Any attribute with children is rejected. An attribute reference takes precedence over a
        // plain data-set attribute. System-type references are rejected. In bulk mode, attributes
        // not available in bulk are rejected.
        for (RequestEntity entity : entities) {
            List<RequestEntityAttribute> attributes = entity.getEntityData();
            //Fetch the data set once per entity
            RequestDataSet requestDataSet = getRequestDataSet(entity);
            for (RequestEntityAttribute attribute : attributes) {

                if (attribute.hasChild()) {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050235", attribute.getName());
                    throw new RequestServiceException("IAM-2050235", LRB.DEFAULT.getString(
                                                                 "IAM-2050235", new Object[]{
                                                                                                                         attribute.getName()}), new Serializable[]{attribute.getName()});
                }

                AttributeReference attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                if (attrRef != null) {
                    // isSystemType returns a Boolean, and null is treated as not system type.
                    if (attrRef.isSystemType() !=null && attrRef.isSystemType()) {
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050236", attribute.getName());
                        throw new RequestServiceException("IAM-2050236",
                                                          LRB.DEFAULT.getString(
                                                                  "IAM-2050236", new Object[]{attribute.getName()}),
                                                          new Serializable[]{attribute.getName()});
                    }
                    if (checkForBulkUpdateOnly && !attrRef.isAvailableInBulk()) {
                        Serializable params[] = new Serializable[] {attribute.getName()};
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050057",
                                params);
                        throw new RequestServiceException("IAM-2050057",
                                                       LRB.DEFAULT.getString("IAM-2050057", params),
                                                       params);
                      }
                    validateEntityAttribute(attribute, attrRef);
                } else {
                    Attribute attr = getDataSetAttribute(attribute.getName(), requestDataSet);
                    // A name unknown to both lookups fails with the attribute and data set names.
                    if (attr == null) {
                        Serializable[] params = new Serializable[]{attribute.getName(), requestDataSet.getName()};
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050033", params);
                        throw new RequestServiceException("IAM-2050033",
                                LRB.DEFAULT.getString("IAM-2050033", params),
                                params);
                    }
                    if (checkForBulkUpdateOnly && !attr.isAvailableInBulk()) {
                        Serializable params[] = new Serializable[] {attribute.getName()};
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050057",
                                params);
                        throw new RequestServiceException("IAM-2050057",
                                                       LRB.DEFAULT.getString("IAM-2050057", params),
                                                       params);
                      }
                    validateEntityAttribute(attribute, attr);
                }
            }
        }

    }

    /**
     * Validate the Beneficiary entities for update
     * To check for attribute is writable or not.
     *
     * @throws RequestServiceException
     */
    private void validateBeneficiaryEntities(List<RequestBeneficiaryEntity> beneficiaryEntities, boolean checkForBulkUpdateOnly) throws RequestServiceException {
        // Same rules as validateTargetEntities, except that there is no bulk-availability check,
        // so the flag has no effect here.
        for (RequestBeneficiaryEntity entity : beneficiaryEntities) {
            List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
            //Fetch the data set once per entity
            RequestDataSet requestDataSet = getRequestDataSet(entity);
            for (RequestBeneficiaryEntityAttribute attribute : attributes) {

                if (attribute.hasChild()) {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050235", attribute.getName());
                    throw new RequestServiceException("IAM-2050235", LRB.DEFAULT.getString(
                                                                 "IAM-2050235", new Object[]{
                                                                                                                         attribute.getName()}), new Serializable[]{attribute.getName()});
                }

                AttributeReference attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                if (attrRef != null) {
                    if (attrRef.isSystemType() !=null && attrRef.isSystemType()) {
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050236", attribute.getName());
                        throw new RequestServiceException("IAM-2050236",
                                                          LRB.DEFAULT.getString(
                                                                  "IAM-2050236", new Object[]{attribute.getName()}),
                                                          new Serializable[]{attribute.getName()});
                    }
                    validateBeneficiaryEntityAttribute(attribute, attrRef);
                } else {
                    Attribute attr = getDataSetAttribute(attribute.getName(), requestDataSet);
                    if (attr == null) {
                        Serializable[] params = new Serializable[]{attribute.getName(), requestDataSet.getName()};
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050033", params);
                        throw new RequestServiceException("IAM-2050033",
                                LRB.DEFAULT.getString("IAM-2050033", params),
                                params);
                    }
                    validateBeneficiaryEntityAttribute(attribute, attr);
                }
            }
        }
    }


    /**
     * Validate the method input parameters
     * @throws RequestServiceException
     */
    private void validateInputParameters(String reqId, 
                                            List<RequestBeneficiaryEntity> beneficiaryEntities,
                                            List<RequestEntity> entities) throws RequestServiceException {
        // A null or empty id is rejected before either list is examined.
        if (reqId == null || reqId.length() == 0) {
            Serializable[] params = new Serializable[]{reqId};
            RequestServiceException e = new RequestServiceException(new IllegalArgumentException(LRB.DEFAULT.getString("IAM-2050120", params)));
            e.setErrorCode("IAM-2050120");
            e.setErrorData(params);
            throw e;
        }
        // Exactly one of the two lists must be supplied. Both or neither fail with the same error
        // code.
        if (beneficiaryEntities != null && entities != null) {
            RequestServiceException e = new RequestServiceException(new IllegalArgumentException(LRB.DEFAULT.getString("IAM-2050121")));
            e.setErrorCode("IAM-2050121");
            throw e;
        }
        if (beneficiaryEntities == null && entities == null) {
            RequestServiceException e = new RequestServiceException(new IllegalArgumentException(LRB.DEFAULT.getString("IAM-2050121")));
            e.setErrorCode("IAM-2050121");
            throw e;
        }
    }

    /**
     * Get the request data set for given Beneficiary entity
     */
    RequestDataSet getRequestDataSet(RequestBeneficiaryEntity entity) throws RequestServiceException {
        return RequestRepository.getInstance().getRequestDataSet(entity);
    }

    /**
     * Get the request data set for given target entity
     */
    RequestDataSet getRequestDataSet(RequestEntity entity) throws RequestServiceException {
        return RequestRepository.getInstance().getRequestDataSet(entity);
    }

}
