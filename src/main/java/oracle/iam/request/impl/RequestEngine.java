package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.RequestID;
import oracle.iam.request.plugins.handlers.PluginsRegisterNotificationHandler;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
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
import oracle.iam.request.vo.RequestStage;
import oracle.iam.request.vo.RequestTemplateAttribute;
import oracle.iam.vo.OperationResult;

import org.apache.commons.lang.StringUtils;

public class RequestEngine {
    private static final String WITHDRAW = "withdraw";
    private static final String CLOSE = "close";
    private static final int ATTR_MAX_LENGTH = 255;
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    public static final String ENTITY_NAME = "${entity-name}";
    public static final String BULK_REQUEST = "BulkRequest";
    private static final String HISTORY_JAXB_PACKAGE = "oracle.iam.request.history.jaxb";
    private static final String BENEFICIARY_KEY = "$BeneficiaryKey$";
    private static final String BENEFICIARY_TYPE = "$BeneficiaryType$";
    private static final String RESOURCE_NAME = "$ResourceName$";
    private static final String CREATE = "CREATE";
    private static final String REQUEST_DATA = "requestData";
    private static final String REQUEST_KEY = "requestKey";
    private static final String REQ_ID = "requestId";
    private static final String IS_PARENT = "isParent";
    private static final String REQ_MODEL_NAME = "modelName";
    private static final String EMPTY_STRING = "";
    private static final String ADMIN_CREATE_ROLE_MODEL = "Create Role";
    private static final String ADMIN_MODIFY_ROLE_MODEL = "Modify Role";
    private static final String ADMIN_DELETE_ROLE_MODEL = "Delete Role";
    private static final String ADMIN_REMOVE_ROLE_MODEL_OPERATION = "RemoveRoles";
    private static final String SELF_REMOVE_ROLE_MODEL_OPERATION = "SelfRemoveRoles";
    private static final String ADMIN_ASSIGN_ROLE_MODEL_OPERATION = "AssignRoles";
    private static final String SELF_ASSIGN_ROLE_MODEL_OPERATION = "SelfAssignRoles";
    private static final String CERTIFICATION_CONTEXT_RESOLVER_IMPL = "oracle.iam.certification.plugins.CertificationContextResolverImpl";
    private static List<RequestStage> requestStages;
    private static Map<String, Long> requestStagesMap;
    private static RequestEngine obj;
    public enum AuthzResult { DIRECT_ALLOWED, REQUEST_ALLOWED, NO_ACCESS }

    static {
        // The notification handler's singleton is obtained before the engine instance is created,
        // so it exists before any caller can reach the engine.
        PluginsRegisterNotificationHandler.getInstance();
        obj = new RequestEngine();
    }

    /**
     * Always returns the single instance created in the static initializer.
     */
    public static RequestEngine getfeatureEngine() {
        return obj;
    }


    private Request updateDraftRequestForSubmissionFlow(String requestId, Request request) throws RequestServiceException {
        RequestLogger.LOGGER.log(Level.FINE, "Updating draft request with id " + requestId);
        Request updatedRequest = null;
        try {
            final RequestData requestData = new RequestData(request);
            // The update uses the ID held by the request, while the log and error messages use the
            // requestId argument.
            updatedRequest = updateDraftRequest(request.getRequestID(), requestData, true);
        } catch (RequestServiceException e) {
            // Only these two error codes from the draft update are mapped to their submission-flow
            // counterparts, IAM-2050256 and IAM-2050257. Any other failure is rethrown as it is.
            if("IAM-2050253".equals(e.getErrorCode())){
                RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050256", new Object[] { requestId }), requestId);
                throw new RequestServiceException("IAM-2050256", LRB.DEFAULT.getString("IAM-2050256", new Object[] { requestId }), new Serializable[] { requestId });
            }
            if ("IAM-2050255".equals(e.getErrorCode())) {
                RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050257", new Object[] { requestId }), requestId);
                throw new RequestServiceException("IAM-2050257", LRB.DEFAULT.getString("IAM-2050257", new Object[] { requestId }), new Serializable[] { requestId });
            }
            throw e;
        }
        RequestLogger.LOGGER.log(Level.FINE, "Updation of draft request with id " + requestId + " successfull - method = updateDraftRequestForSubmissionFlow");
        return updatedRequest;
    }

    /**
     * Persists the parent request of a bulk submission and starts its orchestration.
     */
    private String submitBulkRequest(Request request, String requestType) throws InvalidRequestException, RequestServiceException, BulkBeneficiariesAddException, BulkEntitiesAddException, InvalidRequestDataException {
        String parentReqId = EMPTY_STRING;
        if (requestType == null) {
            request.setRequestModelName(requestType);
        }
        // The request is marked as parent before it is created or updated, so the flag is
        // persisted with it.
        request.setIsParent(TRUE);
        request.updateEntities();
        // A request with no key has never been persisted and is created. One that already has a
        // key is an existing draft and is updated through the submission flow.
        if (request.getRequestKey() == null) {
            request = createRequest(request, requestType);
        } else {
            request = updateDraftRequestForSubmissionFlow(request.getRequestID(), request);
        }
        parentReqId = request.getRequestID();
        long parentReqKey = request.getRequestKey();
        // Order: history, then creation notifications, then the "Request Created" stage, and the
        // orchestration is started last, once the request is fully persisted.
        updateRequestHistoryBeneficiariesAndEntities(request);
        RequestNotificationUtil.sendNotificationsForRequestCreation(request);
        updateRequestStageAndStatus(parentReqKey, "Request Created");
        initiateOrchestration(request, null, true);

        // Falls back to the numeric request key as a string when the request has no ID.
        if (parentReqId != null)
            return parentReqId;
        return String.valueOf(parentReqKey);
    }

    /**
     * Returns orchestration for child request
     *
     * @param reqKey
     * @return
     * @throws InvalidRequestException
     * @throws RequestServiceException
     * @throws BulkEntitiesAddException
     * @throws BulkBeneficiariesAddException
     * @throws InvalidRequestDataException
     *
     */
    public List<Orchestration> getChildRequestOrchestrations(long reqKey) throws InvalidRequestException, RequestServiceException, BulkEntitiesAddException, BulkBeneficiariesAddException, InvalidRequestDataException {
        List<Orchestration> childRequestOrchs = new ArrayList();
        RequestRepository reqRepos = RequestRepository.getInstance();
        Request request = reqRepos.getRequest(reqKey);
        // Children are created only once the parent is approved or auto-approved. In any other
        // status the returned list is empty, but the session is still refreshed.
        if (request.getRequestStatus().equals("Request Approval Approved") || request.getRequestStatus().equals("Request Approval Auto Approved")) {
            List<Beneficiary> beneficiaries = request.getBeneficiaries();
            List<RequestEntity> targetEntities = request.getTargetEntities();

            //Check of the parent request has beneficiaries
            if (beneficiaries != null && beneficiaries.size() > 0) {
                //Loop through each beneficiary
                for (Beneficiary beneficiary : beneficiaries) {
                    List<RequestBeneficiaryEntity> targetBeneficiaryEntities = beneficiary.getTargetEntities();

                    //Check of the beneficiary has associated entities
                    if (targetBeneficiaryEntities != null && targetBeneficiaryEntities.size() > 0) {
                        //Have a map to store the beneficiary entity v/s request
                        Map<String, String> entityRequestMap = new HashMap<String, String>();

                        //Loop through the beneficiary targer entities
                        for (RequestBeneficiaryEntity beneficiaryEntity : targetBeneficiaryEntities) {
                            String requestType = RequestUtil.getInstance().getRequestType(beneficiaryEntity.getEntityType(), beneficiaryEntity.getOperation());

                            //create the child request
                            Request childRequest = new BasicRequest();
                            childRequest.setRequestModelName(requestType);
                            childRequest.setJustification(request.getJustification());
                            childRequest.setExecutionDate(request.getExecutionDate());
                            childRequest.setRequesterKey(request.getRequesterKey());
                            childRequest.populateRequestBeneficiaries(beneficiary, beneficiaryEntity);
                            childRequest.populateAdditionalAttributes(request.getAdditionalAttributes());
                            childRequest.setParentRequest(request);
                            childRequest.setIsParent(FALSE);

                            //Clear the references from the request to persist a new request
                            Request childRequestClone = createChildRequest(childRequest);

                            //Create orchestration for the child request
                            Orchestration childReq = createChildRequestOrchestration(childRequestClone);
                            childRequestOrchs.add(childReq);
                            // The key is the entity type joined directly to the entity key, e.g.
                            // type "Role" with key "12" gives "Role12". The dependency passes
                            // below look up child request IDs with the same concatenation.
                            entityRequestMap.put(beneficiaryEntity.getEntityType() + beneficiaryEntity.getEntityKey(), childRequestClone.getRequestID());
                        }

                        //Loop through the beneficiary associated entities
                        for (RequestBeneficiaryEntity beneficiaryEntity : targetBeneficiaryEntities) {
                            //Check if the entities have dependent entities and if they are present in the current set of targets
                            RequestBeneficiaryEntity dependsOnEntity = beneficiaryEntity.getDependsOnEntity();

                            if (dependsOnEntity != null) {
                                String requestID = entityRequestMap.get(beneficiaryEntity.getEntityType() + beneficiaryEntity.getEntityKey());
                                String dependsOnRequestID = entityRequestMap.get(dependsOnEntity.getEntityType() + dependsOnEntity.getEntityKey());
                                reqRepos.updateDependsOnRequest(requestID, dependsOnRequestID);
                            }
                        }

                        //Look if there are any requests which depend on the current request
                        List<Request> dependentRequests = reqRepos.getDependentRequests(request.getRequestID());
                        //If there are, you have to update them with correct dependent request ids
                        if (dependentRequests != null && dependentRequests.size() > 0) {
                            for (Request dependentRequest : dependentRequests) {
                                //Get the beneficiary of the dependent requests
                                Beneficiary dependentBeneficiary = dependentRequest.getBeneficiaries().get(0);
                                //Check if the beneficiary of dependent request is same as current beneficiary
                                if (dependentBeneficiary.getBeneficiaryKey().equals(beneficiary.getBeneficiaryKey())){
                                    //Since we know that there is only one entity per request, we can assume that there will only be one entity
                                    RequestBeneficiaryEntity dependentEntity = dependentBeneficiary.getTargetEntities().get(0);
                                    RequestBeneficiaryEntity dependsOnEntity = RequestUtil.getInstance().getDependsOnEntity(dependentEntity);
                                    String dependsOnRequestID = entityRequestMap.get(dependsOnEntity.getEntityType() + dependsOnEntity.getEntityKey());
                                    reqRepos.updateDependsOnRequest(dependentRequest.getRequestID(), dependsOnRequestID);
                                }
                            }
                        }
                    }
                }
            }

            //Check if the parent request has entities
            if (targetEntities != null && targetEntities.size() > 0) {
                //Loop through each entity
                for (RequestEntity requestEntity : targetEntities) {
                    //Create child request
                    Request childRequest = new BasicRequest();
                    String requestType = RequestUtil.getInstance().getRequestType(requestEntity.getEntityType(), requestEntity.getOperation());
                    childRequest.setRequestModelName(requestType);
                    childRequest.setJustification(request.getJustification());
                    childRequest.setExecutionDate(request.getExecutionDate());
                    childRequest.setRequesterKey(request.getRequesterKey());
                    childRequest.populateTargetEntities(requestEntity);
                    childRequest.setParentRequest(request);
                    childRequest.populateAdditionalAttributes(request.getAdditionalAttributes());
                    childRequest.setIsParent(FALSE);

                    //Clear the references from the request to persist a new request
                    Request childRequestClone = createChildRequest(childRequest);

                    //Create orchestration for the child request
                    Orchestration childReq = createChildRequestOrchestration(childRequestClone);

                    childRequestOrchs.add(childReq);
                }
            }

        }
        // This runs on every path, including when no children were created.
        RequestRepository.getInstance().refreshSession(request);
        return childRequestOrchs;
    }

    /**
     * Generate a requestId for the request being made
     *
     * @return the RequestID
     * @throws RequestServiceException
     */
    private String generateRequestID(RequestData reqData) throws RequestServiceException {
        String id = null;
        try {
            PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
            List<Plugin> plugins = pluginRegistry.getPlugins(RequestID.class.getName());

            // With more than one RequestID plugin registered, none is used: a warning is logged
            // and null is returned, just as when no plugin is registered.
            if (plugins.size() > 1) {
                RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050051");
                return null;
            }

            if (plugins.size() == 0) {
                return null;
            }
            RequestID requestIDPlugin = (RequestID) (plugins.get(0)).getInstance();
            id = requestIDPlugin.generateRequestID(reqData);
            // A null id from the plugin also fails isAlphanumeric and is rejected here. The
            // exception thrown here is caught by the RequestServiceException handler below and
            // rewrapped, so callers see IAM-2050041 with IAM-2050260 as its cause.
            if (!StringUtils.isAlphanumeric(id)) {
                RequestServiceException requestServiceException = new RequestServiceException("IAM-2050260", LRB.DEFAULT.getString("IAM-2050260", new Object[] { id }), new Serializable[] { id });
                throw requestServiceException;
            }
        } catch (PluginException pe) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050041");
            Serializable[] params = { pe };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050",  params);
            RequestServiceException requestServiceException = new RequestServiceException("IAM-2050041", LRB.DEFAULT.getString("IAM-2050041"), null, pe);
            throw requestServiceException;
        } catch (RequestServiceException rex) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050041");
            Serializable[] params = { rex };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
            RequestServiceException requestServiceException =  new RequestServiceException("IAM-2050041", LRB.DEFAULT.getString("IAM-2050041"), null, rex);
            throw requestServiceException;
        }
        return id;
    }

    /**
     * Submit request for approval.
     */
    public String submitRequest(RequestData requestData) throws InvalidRequestException, RequestServiceException, BulkEntitiesAddException, BulkBeneficiariesAddException, InvalidRequestDataException {
        OperationResult result = null;
        OIMService.Intent intent = OIMService.Intent.REQUEST;
        try {
            result = doOperation(requestData, intent);
        }
        catch (RequestServiceException e) {
            // Each request-level failure clears the persistence references set during the attempt,
            // then rethrows the exception unchanged, so the same RequestData can be submitted
            // again. OIMServiceException and other exceptions are wrapped without this cleanup.
            removeEclipseLinkUpdations(requestData);
            throw e;
        }
        catch (InvalidRequestException e) {
            removeEclipseLinkUpdations(requestData);
            throw e;
        }
        catch (BulkEntitiesAddException e) {
            removeEclipseLinkUpdations(requestData);
            throw e;
        }
        catch (BulkBeneficiariesAddException e) {
            removeEclipseLinkUpdations(requestData);
            throw e;
        }
        catch (InvalidRequestDataException e){
            removeEclipseLinkUpdations(requestData);
            throw e;
        }
        catch (OIMServiceException ex) {
            throw new RequestServiceException(ex);
        } catch (Exception ex) {
            String[] params = { ex.getMessage() };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050149", params);
            params = new String[] { ex.getLocalizedMessage() };
            throw new RequestServiceException("IAM-2050149", LRB.DEFAULT.getString("IAM-2050149", params), params, ex);
        }

        return result.getRequestID();
    }


    /**
     * The model's operation and entity type are stamped on both the request and the request data,
     * so the two copies agree on every target entity.
     */
    private void updateRequestWithOperations(Request request, RequestData requestData, RequestModel model) {
        String operation = model.getOperation();

        List<Beneficiary> beneficiaries = request.getBeneficiaries();
        List<RequestEntity> entities = request.getTargetEntities();

        if (beneficiaries != null && beneficiaries.size() > 0) {
            for (Beneficiary beneficiary : beneficiaries) {
                List<RequestBeneficiaryEntity> beneficiaryEntities = beneficiary.getTargetEntities();
                for (RequestBeneficiaryEntity entity : beneficiaryEntities) {
                    entity.setOperation(operation);
                    entity.setEntityType(model.getEntityType());
                }
            }
        }
        if (entities != null && entities.size() > 0)
            for (RequestEntity entity : entities) {
                entity.setOperation(operation);
                entity.setEntityType(model.getEntityType());
            }

        beneficiaries = requestData.getBeneficiaries();
        entities = requestData.getTargetEntities();

        if (beneficiaries != null && beneficiaries.size() > 0) {
            for (Beneficiary beneficiary : beneficiaries) {
                List<RequestBeneficiaryEntity> beneficiaryEntities = beneficiary.getTargetEntities();
                for (RequestBeneficiaryEntity entity : beneficiaryEntities) {
                    entity.setOperation(operation);
                    entity.setEntityType(model.getEntityType());
                }
            }
        }
        if (entities != null && entities.size() > 0)
            for (RequestEntity entity : entities) {
                entity.setOperation(operation);
                entity.setEntityType(model.getEntityType());
            }
    }

    boolean isBulkRequest(Request request) {
        boolean beneficiaryExists = false;
        if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
            List<Beneficiary> beneficiaries = request.getBeneficiaries();
            // Rules, by example: two beneficiaries gives bulk; one beneficiary with two entities
            // gives bulk; one beneficiary with one entity plus any top-level entity gives bulk;
            // one beneficiary with one entity alone, or a single top-level entity alone, is not
            // bulk.
            if (beneficiaries.size() > 1) return true;
            List<RequestBeneficiaryEntity> entities = null;
            for (Beneficiary beneficiary : beneficiaries) {
                entities = beneficiary.getTargetEntities();
                if (entities.size() > 1)
                    return true;
                else
                    beneficiaryExists = true;
            }
        }

        if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
            /*
             * If there is more than one entity or beneficiary then the request should be considered as bulk request
             */
            List<RequestEntity> entities = request.getTargetEntities();
            if (entities.size() > 1 ||  beneficiaryExists)
                return true;
        }

        return false;
    }

    /**
     * Called when request submission fails; clears the persistence references
     * left on the request data so that it can be submitted again.
     */
    private void removeEclipseLinkUpdations(RequestData requestData){
        if (requestData.getBeneficiaries() != null && requestData.getBeneficiaries().size() > 0) {
            List<Beneficiary> beneficiaries = requestData.getBeneficiaries();
            List<RequestBeneficiaryEntity> entities = null;
            for (Beneficiary beneficiary : beneficiaries) {
                beneficiary.setRequest(null);
                entities = beneficiary.getTargetEntities();

                if (entities != null && entities.size() > 0){
                    for (RequestBeneficiaryEntity entity : entities){
                        entity.setBeneficiary(null);
                        entity.setKey(null);

                        List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
                        List<RequestBeneficiaryEntityAttribute> addnlAttributes = entity.getAdditionalEntityData();

                        if (attributes != null && attributes.size() > 0){
                            for(RequestBeneficiaryEntityAttribute attribute : attributes ){
                                attribute.setEntity(null);
                                attribute.setDataKey(null);
                                if (attribute.hasChild()){
                                    List<RequestBeneficiaryEntityAttribute> childAttributes = attribute.getChildAttributes();
                                    for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes){
                                        childAttribute.setParentAttribute(null);
                                        childAttribute.setDataKey(null);
                                    }
                                }
                            }
                        }

                        for(RequestBeneficiaryEntityAttribute attribute : addnlAttributes){
                            attribute.setEntity(null);
                            attribute.setDataKey(null);
                        }
                    }
                }
            }
        }else if (requestData.getTargetEntities() != null && requestData.getTargetEntities().size() > 0){
            List<RequestEntity> entities = requestData.getTargetEntities();

            if (entities != null && entities.size() > 0){
                for(RequestEntity entity : entities){
                    entity.setRequest(null);
                    entity.setKey(null);

                    List<RequestEntityAttribute> attributes = entity.getEntityData();
                    List<RequestEntityAttribute> addnlAttributes = entity.getAdditionalEntityData();

                    if (attributes != null && attributes.size() > 0){
                        for(RequestEntityAttribute attribute : attributes ){
                            attribute.setEntity(null);
                            attribute.setDataKey(null);
                            if (attribute.hasChild()){
                                List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
                                for (RequestEntityAttribute childAttribute : childAttributes){
                                    childAttribute.setParentAttribute(null);
                                    childAttribute.setDataKey(null);
                                }
                            }
                        }
                    }

                    for(RequestEntityAttribute attribute : addnlAttributes){
                        attribute.setEntity(null);
                        attribute.setDataKey(null);
                    }
                }
            }
        }

        // Template attributes are cleared whichever branch above ran.
        List<RequestTemplateAttribute> templateAttributes = requestData.getTemplateAttributes();
        if (templateAttributes != null){
            for(RequestTemplateAttribute templateAttribute : templateAttributes){
                templateAttribute.setRequest(null);
                templateAttribute.setKey(null);
            }
        }
    }


    /**
     * Rejects an execution date that falls on a day before today.
     * @param executionDate
     * @throws InvalidRequestDataException
     */
    private void validateRequestExecutionDate(Date executionDate) throws InvalidRequestDataException {
        // A missing execution date is accepted and means no scheduled date.
        if (executionDate == null){
            return;
        }
        Calendar currentDate = Calendar.getInstance();
        Calendar dateToBeExecuted = Calendar.getInstance();
        dateToBeExecuted.setTime(executionDate);

        // Any time today passes, even one earlier than now. For example, 08:00 today is accepted
        // at 15:00, but 23:59 yesterday is rejected. The day is taken in the default time zone and
        // locale of Calendar.getInstance().
        if (!dateToBeExecuted.before(currentDate) || (dateToBeExecuted.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR) && dateToBeExecuted.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH) && dateToBeExecuted.get(Calendar.DATE) == currentDate.get(Calendar.DATE))) {
            return;
        }

        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050223");
        throw new InvalidRequestDataException("IAM-2050223", LRB.DEFAULT.getString("IAM-2050223"), null);

    }

    /**
     * Create orchestration for all child requests
     *
     * @param requestClone
     * @return
     * @throws InvalidRequestException
     * @throws RequestServiceException
     * @throws BulkEntitiesAddException
     * @throws BulkBeneficiariesAddException
     * @throws InvalidRequestDataException
     */
    private Orchestration createChildRequestOrchestration(Request requestClone) throws InvalidRequestException, RequestServiceException, BulkEntitiesAddException, BulkBeneficiariesAddException, InvalidRequestDataException {
        RequestModel model = getRequestModel(requestClone.getRequestModelName());
        // The orchestration is prepared before notifications are sent and before the stage is set.
        // A failure while preparing therefore sends no notification.
        Orchestration orch = prepareChildRequestOrchestration(requestClone, model);
        long reqKey = requestClone.getRequestKey();
        RequestNotificationUtil.sendNotificationsForRequestCreation(requestClone);
        // Each child starts in the same "Request Created" stage as the parent.
        updateRequestStageAndStatus(reqKey, "Request Created");
        return orch;
    }
}
