/*
 * Validates, stores, authorizes and orchestrates requests, encrypting masked values around each
 * save and recording history and status changes. Submissions pass from doOperation or
 * doOperationInternal through performValidations and the authorization and override checks to
 * triggerOperation, which either runs a direct synchronous orchestration or stores a request and
 * starts it at the preprocess stage; bulk data go to submitBulkRequest, and
 * getChildRequestOrchestrations later splits an approved parent into one child per target. Each
 * ContextManager push is popped within the same flow, and request stages are cached in static
 * fields shared by all callers. Read methods derive the caller's permission type first and trim
 * the returned request to match.
 */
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
import oracle.iam.exception.OIMError;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import java.util.HashSet;
import java.util.Set;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.platform.Platform;
import oracle.iam.request.plugins.RequestDataValidator;
import oracle.iam.request.util.PluginUtils;
import oracle.iam.request.history.jaxb.BeneficiaryChange;
import oracle.iam.request.history.jaxb.EntityChange;
import oracle.iam.request.history.jaxb.EntityModified;
import oracle.iam.request.history.jaxb.RequestHistoryType;
import oracle.iam.request.vo.RequestHistory;
import oracle.iam.platform.kernel.AsyncEventException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.OrchestrationException;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.ChildTableRecord;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.plugins.orchestration.RequestOrchestration;
import java.util.Iterator;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.spi.CertificationContextResolver;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareHashMap;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.DuplicateContextValueException;
import oracle.iam.platform.context.NoContextException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.EntityNotRequestedException;
import oracle.iam.request.exception.InvalidBeneficiaryTypeException;
import oracle.iam.request.exception.NoBeneficiaryException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.history.jaxb.StatusChange;
import oracle.iam.request.plugins.StatusChangeEvent;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.request.dataset.vo.PrePopAdapter;
import oracle.iam.request.plugins.PrePopulationAdapter;
import oracle.iam.request.vo.RequestContext;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import java.io.StringReader;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import oracle.iam.platform.authopss.util.AuthorizationServiceUtil;
import oracle.iam.platform.kernel.ProcessState;
import oracle.iam.request.vo.ApprovalData;
import oracle.iam.request.vo.RequestStatusSummary;
import oracle.iam.exception.UnSupportedOperationException;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.dao.OrchEvent;
import oracle.iam.platform.kernel.dao.OrchestrationDao;
import oracle.iam.platform.kernel.impl.KernelObjFactory;
import oracle.iam.request.plugins.RequestProvHelper;
import oracle.iam.request.util.RequestValidationUtil;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.platform.authopss.api.ApprovalObligation;
import oracle.iam.platform.authopss.api.AttributeObligation;
import oracle.iam.request.util.RequestAuthorizationUtil;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.plugins.SODCheckObligation;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.request.model.vo.DataActionHandler;
import oracle.iam.request.model.vo.PostSubmission;
import oracle.iam.request.plugins.RequestDataActionHandler;

/**
 * Request service implementation whose shared instance is built in the static initializer below.
 * Almost all persistent state lives behind RequestRepository; the only fields here are constants
 * and two static stage caches that are filled lazily and never cleared, so every caller in the
 * class loader sees the same stage data.
 */
public class RequestEngine implements oracle.iam.request.api.RequestService {
    /**
     * Operation names for withdrawal and closing; checkIfOperationIsAllowed, stopRequestProcesses
     * and the withdraw and close flows compare against the same text written as literals, so a
     * change here must be matched there.
     */
    private static final String WITHDRAW = "withdraw";
    private static final String CLOSE = "close";
    /**
     * Default maximum attribute length; the four validateEntityAttribute and
     * validateBeneficiaryEntityAttribute overloads that read a dataset definition fall back to a
     * literal 255 when the definition gives no length.
     */
    private static final int ATTR_MAX_LENGTH = 255;
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    public static final String ENTITY_NAME = "${entity-name}";
    public static final String BULK_REQUEST = "BulkRequest";
    private static final String HISTORY_JAXB_PACKAGE = "oracle.iam.request.history.jaxb";
    /**
     * Orchestration parameter keys that prepareRequestOrchestrationParameters fills for
     * beneficiary requests with the first beneficiary's key and type and the subtype of its first
     * target entity; that method writes the same strings as literals.
     */
    private static final String BENEFICIARY_KEY = "$BeneficiaryKey$";
    private static final String BENEFICIARY_TYPE = "$BeneficiaryType$";
    private static final String RESOURCE_NAME = "$ResourceName$";
    private static final String CREATE = "CREATE";
    /**
     * Context keys used by addRequestDataToContext: the outer key names the map stored in the
     * request context, and the others name its entries, which that method writes as literals with
     * the same text.
     */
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
    /**
     * Class name of the certification context resolver plugin that getCertificationContextResolver
     * asks the plugin registry for; that method spells the same name out in full.
     */
    private static final String CERTIFICATION_CONTEXT_RESOLVER_IMPL = "oracle.iam.certification.plugins.CertificationContextResolverImpl";
    /**
     * Stage list read once from the repository by getRequestStages and then kept for the life of
     * the class; no method here clears it, so stages added in the store later are not seen until
     * the class is reloaded.
     */
    private static List<RequestStage> requestStages;
    /**
     * Stage name to stage key map built from requestStages on first use by getRequestStagesMap;
     * saveDraftRequest uses it to find the key of the draft stage.
     */
    private static Map<String, Long> requestStagesMap;
    /**
     * Shared engine returned by getfeatureEngine, created once when the class is initialized.
     */
    private static RequestEngine obj;

    static {
        // The notification handler's getInstance is called for its effect of creating that
        // instance when this class is first loaded, before the shared engine is built; its return
        // value is not kept.
        PluginsRegisterNotificationHandler.getInstance();
        obj = new RequestEngine();
    }

    /**
     * Returns the instance created during class initialization; no private constructor is
     * declared, so other code can still build separate instances that share only the static
     * caches.
     */
    public static RequestEngine getfeatureEngine() {
        return obj;
    }


    /**
     * Used when a saved draft is submitted: the draft is rewritten through updateDraftRequest with
     * the submission flag set, which encrypts top-level data, restores multi-language values,
     * decrypts the returned copy and records history. The two draft-specific failures raised there
     * are translated into submission error codes carrying the request ID; every other failure
     * passes through unchanged.
     */
    private Request updateDraftRequestForSubmissionFlow(String requestId, Request request) throws RequestServiceException {
        RequestLogger.LOGGER.log(Level.FINE, "Updating draft request with id " + requestId);
        Request updatedRequest = null;
        try {
            // updateDraftRequest builds its own BasicRequest from request data, so the in-memory
            // request is wrapped in a fresh RequestData rather than passed directly.
            final RequestData requestData = new RequestData(request);
            updatedRequest = updateDraftRequest(request.getRequestID(), requestData, true);
        } catch (RequestServiceException e) {
            // updateDraftRequest raises this code when the stored request is no longer in the
            // draft stage; the caller receives a submission-specific code with the same request ID
            // parameter instead.
            if("IAM-2050253".equals(e.getErrorCode())){
                RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050256", new Object[] { requestId }), requestId);
                throw new RequestServiceException("IAM-2050256", LRB.DEFAULT.getString("IAM-2050256", new Object[] { requestId }), new Serializable[] { requestId });
            }
            // updateDraftRequest raises this code when the requester lacks update permission on
            // the draft; it is likewise reported under a submission-specific code.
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
        // Marking the request as a parent is what later lets getChildRequestOrchestrations create
        // one child request per target once the parent is approved, and what makes
        // updateOrchestrationParameters treat it as bulk.
        request.setIsParent(TRUE);
        request.updateEntities();
        // A request without a key has never been stored, so it is created with a new ID; a request
        // with a key is a saved draft being submitted, and goes through the draft update path so
        // the existing row and ID are kept.
        if (request.getRequestKey() == null) {
            request = createRequest(request, requestType);
        } else {
            request = updateDraftRequestForSubmissionFlow(request.getRequestID(), request);
        }
        // ID and key are read from the stored copy returned above, not from the argument, because
        // only the stored copy has a key assigned.
        parentReqId = request.getRequestID();
        long parentReqKey = request.getRequestKey();
        updateRequestHistoryBeneficiariesAndEntities(request);
        // Notifications and the Created stage are applied before orchestration starts, so the
        // orchestration and any status plugins see a request that already exists in the store with
        // its initial stage.
        RequestNotificationUtil.sendNotificationsForRequestCreation(request);
        updateRequestStageAndStatus(parentReqKey, "Request Created");
        // The bulk flag makes initiateOrchestration use the fixed BulkRequest CREATE
        // orchestration, so no request model is needed and null is passed.
        initiateOrchestration(request, null, true);

        // The generated request ID is returned when one was set; otherwise the numeric key is
        // returned as text, matching the fallback used in triggerOperation.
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
        // Children are built only when the stored parent has reached one of the two approved
        // statuses; in any other status the list comes back empty, though the session refresh at
        // the end still runs.
        List<Orchestration> childRequestOrchs = new ArrayList();
        RequestRepository reqRepos = RequestRepository.getInstance();
        Request request = reqRepos.getRequest(reqKey);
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
                            // Each child's model comes from its own entity type and operation, not
                            // from the parent's model, so a mixed parent produces children of
                            // different models.
                            String requestType = RequestUtil.getInstance().getRequestType(beneficiaryEntity.getEntityType(), beneficiaryEntity.getOperation());

                            //create the child request
                            Request childRequest = new BasicRequest();
                            childRequest.setRequestModelName(requestType);
                            childRequest.setJustification(request.getJustification());
                            childRequest.setExecutionDate(request.getExecutionDate());
                            childRequest.setRequesterKey(request.getRequesterKey());
                            // The child copies only this one beneficiary and this one entity;
                            // justification, execution date, requester and additional attributes
                            // are copied from the parent, so the requester check in
                            // checkIfOperationIsAllowed also passes on children.
                            childRequest.populateRequestBeneficiaries(beneficiary, beneficiaryEntity);
                            childRequest.populateAdditionalAttributes(request.getAdditionalAttributes());
                            childRequest.setParentRequest(request);
                            childRequest.setIsParent(FALSE);

                            //Clear the references from the request to persist a new request
                            Request childRequestClone = createChildRequest(childRequest);

                            //Create orchestration for the child request
                            Orchestration childReq = createChildRequestOrchestration(childRequestClone);
                            childRequestOrchs.add(childReq);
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
        // The parent is refreshed in the repository session after all children have been written
        // for it.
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
        // Returns null when no custom ID can be produced; createRequest and saveDraftRequest then
        // leave the ID unset and callers fall back to the numeric request key.
        String id = null;
        try {
            PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
            List<Plugin> plugins = pluginRegistry.getPlugins(RequestID.class.getName());

            // More than one registered ID plugin is treated as ambiguous: a warning is logged and
            // no custom ID is generated, exactly as when none is registered.
            if (plugins.size() > 1) {
                RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050051");
                return null;
            }

            if (plugins.size() == 0) {
                return null;
            }
            RequestID requestIDPlugin = (RequestID) (plugins.get(0)).getInstance();
            id = requestIDPlugin.generateRequestID(reqData);
            // StringUtils.isAlphanumeric accepts only letters and digits, and returns false for
            // null: "REQ12" is accepted, while "REQ-12" or a null ID from the plugin is rejected.
            if (!StringUtils.isAlphanumeric(id)) {
                RequestServiceException requestServiceException = new RequestServiceException("IAM-2050260", LRB.DEFAULT.getString("IAM-2050260", new Object[] { id }), new Serializable[] { id });
                throw requestServiceException;
            }
        } catch (PluginException pe) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050041");
            Serializable[] params = { pe };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050",  params);
            // Plugin loading failures are rewrapped under one generic code with the original
            // exception as cause.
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
        // The REQUEST intent makes performRequestOverrideChecks always answer true, so data
        // submitted here are always stored as a request, never executed directly.
        OperationResult result = null;
        OIMService.Intent intent = OIMService.Intent.REQUEST;
        try {
            result = doOperation(requestData, intent);
        }
        catch (RequestServiceException e) {
            // On each checked request failure the back-references and keys attached during
            // validation are stripped from the caller's RequestData, so the same object can be
            // corrected and submitted again; the exception is then rethrown unchanged.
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

        // For bulk submissions this is the parent ID from submitBulkRequest; for stored requests
        // it is the ID or the key as text.
        return result.getRequestID();
    }


    /**
     * Stamps the model's operation and entity type onto every entity of both the request and its
     * source data. Both are stamped because later steps read entity operation and type from either
     * one: validateAgainstDataSet derives each entity's model from the RequestData entities, while
     * the orchestration code reads the Request.
     */
    private void updateRequestWithOperations(Request request, RequestData requestData, RequestModel model) {
        String operation = model.getOperation();

        List<Beneficiary> beneficiaries = request.getBeneficiaries();
        List<RequestEntity> entities = request.getTargetEntities();

        if (beneficiaries != null && beneficiaries.size() > 0) {
            for (Beneficiary beneficiary : beneficiaries) {
                List<RequestBeneficiaryEntity> beneficiaryEntities = beneficiary.getTargetEntities();
                // Each beneficiary is expected to carry an entity list here; performValidations
                // rejects a first beneficiary without one before this point in that flow.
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

    /**
     * A request counts as bulk when it has more than one beneficiary, any beneficiary with more
     * than one entity, more than one target entity, or target entities alongside a beneficiary.
     * One beneficiary with one entity is not bulk; adding a single target entity to it makes it
     * bulk.
     */
    boolean isBulkRequest(Request request) {
        boolean beneficiaryExists = false;
        if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
            List<Beneficiary> beneficiaries = request.getBeneficiaries();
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
        // Beneficiary data and target-entity data are handled as alternatives: when beneficiaries
        // are present, target entities are left as they are.
        if (requestData.getBeneficiaries() != null && requestData.getBeneficiaries().size() > 0) {
            List<Beneficiary> beneficiaries = requestData.getBeneficiaries();
            List<RequestBeneficiaryEntity> entities = null;
            for (Beneficiary beneficiary : beneficiaries) {
                // Back-pointers and keys set while the failed attempt was being prepared are
                // dropped, so a later submission starts from unlinked objects with no stored
                // identity.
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
                                // Only one level of child attributes is unlinked; grandchildren,
                                // if any, keep their references.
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

        // Template attributes are unlinked in either case, whichever entity form the data used.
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
        // A missing execution date means the request runs without a scheduled date and needs no
        // check.
        if (executionDate == null){
            return;
        }
        Calendar currentDate = Calendar.getInstance();
        Calendar dateToBeExecuted = Calendar.getInstance();
        dateToBeExecuted.setTime(executionDate);

        // A date is accepted when it is not before now, or falls on today's calendar day in the
        // JVM's default time zone. At 10:00 an execution time of 08:00 today passes although it is
        // past, while 23:59 yesterday is rejected.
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
        // The child's model is looked up by the name createRequest stored on it, which came from
        // its entity type and operation.
        RequestModel model = getRequestModel(requestClone.getRequestModelName());
        // The orchestration is built inside a request context for the child but not started here.
        Orchestration orch = prepareChildRequestOrchestration(requestClone, model);
        long reqKey = requestClone.getRequestKey();
        // Each child gets its own creation notifications and Created stage, with the history and
        // status plugins that updateRequestStageAndStatus runs.
        RequestNotificationUtil.sendNotificationsForRequestCreation(requestClone);
        updateRequestStageAndStatus(reqKey, "Request Created");
        return orch;
    }


    private Request createChildRequest(Request request) throws BulkBeneficiariesAddException,
                                                               InvalidRequestDataException,
                                                               InvalidRequestException,
                                                               BulkEntitiesAddException,
                                                               RequestServiceException {
        String modelName = request.getRequestModelName();
        // Because the child already has its parent set, createRequest skips encryption for it
        // while still copying multi-language values, persisting and recording history.
        Request requestClone = createRequest(request, modelName);
        return requestClone;
    }

    public void validateRequestData(RequestData requestData) throws InvalidRequestDataException,
                                                                    RequestServiceException {
        // Runs the same checks as a submission without storing anything, so callers can test
        // request data in advance.
        Request request = new BasicRequest(requestData);
        // Without a logged-in user no requester key is set, and self-request checks then skip the
        // identity comparison.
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
        // Order matters: date first, then self-request rules, then operation stamping, which must
        // precede validateAgainstDataSet because that method derives each entity's model from the
        // entity's type and operation.
        validateRequestExecutionDate(requestData.getExecutionDate());
        validateSelfRequestData(request);
        String requestType =
            RequestUtil.getInstance().getRequestType(request);
        RequestModel model = getRequestModel(requestType);
        updateRequestWithOperations(request, requestData, model);
        validateAgainstDataSet(requestData, requestType);
        validateRequest(request, requestType);
    }

    /**
     * For self-service models, allows either at most one beneficiary equal to the requester, or at
     * most one target entity whose key equals the requester. Beneficiaries take precedence over
     * target entities, and a null requester key skips only the identity comparisons, not the count
     * limits.
     */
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

    /**
     * Checks request data against the model and each entity's dataset. Structural faults (no
     * entities, missing subtype or key, mixed subtypes, bulk misuse) throw at once; attribute
     * problems are gathered into a RequestDataValidationResult and reported together at the end,
     * the first error supplying the exception's code and all errors attached to it.
     */
    private void validateAgainstDataSet(RequestData requestData,
                                        String modelName) throws RequestServiceException,
                                                                 InvalidRequestDataException {
        List<Beneficiary> beneficiaries = requestData.getBeneficiaries();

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
                // Every beneficiary must name at least one target entity.
                if ((entities == null) || (entities.size() == 0)) {
                    //If there have not been target entities, then need to throw an exception.                
                    RequestLogger.LOGGER.log(Level.SEVERE,
                                             "IAM-2050064");
                    throw new InvalidRequestDataException("IAM-2050064",
                                                          LRB.DEFAULT.getString("IAM-2050064"),
                                                          null);
                }

                List<String> entitySubTypeList = new ArrayList();

                // The three entity checks are ordered so the most specific message wins: both
                // subtype and key missing, then subtype alone, then key alone; each message names
                // the beneficiary by display name.
                for (RequestBeneficiaryEntity entity : entities) {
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
                    // Distinct subtypes of this beneficiary's entities are collected to enforce
                    // the single-type rule below.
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
                    // An entity without a dataset may not carry attribute data at all; one without
                    // data passes.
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
                        // The create check uses each entity's own model, found from its type and
                        // operation, so mixed data are judged per entity rather than by the outer
                        // model.
                        String requestType =
                            requestUtil.getRequestType(entity.getEntityType(),
                                                       entity.getOperation());
                        RequestModel requestModel =
                            getRequestModel(requestType);
                        if (requestModel.isCreateRequest()) {
                            // Required dataset attributes not supplied are added to the missing
                            // list; this relies on the attribute validation above having recorded
                            // which required names were supplied.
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

            // A model without beneficiaries rejects target-entity data that also carry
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
                    // Attribute validation records soft problems in result and only throws
                    // immediately for attribute names the dataset does not know.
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
        // The missing names are rendered from the collection's bracketed text form with the
        // brackets stripped, so names a and b become "a, b" in the message.
        if (result.getMissingAttributes().size() > 0) {
            String missingAttrNamesList =
                result.getMissingAttributes().toString().substring(1,
                                                                   result.getMissingAttributes().toString().length() -
                                                                   1);
            result.addError(new OIMError("IAM-2050098",
                                         LRB.DEFAULT.getString("IAM-2050098",
                                                               new Object[] { missingAttrNamesList }),
                                         new Serializable[] { missingAttrNamesList }));
        }
        // System-type attributes supplied by the caller are reported the same way.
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
        // Attributes not available in bulk but supplied in a bulk request are reported the same
        // way.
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
        // Only the first error's code, data and message appear on the exception, but the full list
        // is attached so callers can show every problem.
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
     * Joins two messages with a newline: "a" and "b" give "a\nb"; an empty first message returns
     * the second unchanged; if either is null the result is null.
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
     * Scans only the dataset's top-level references and attributes. A required name counts as
     * missing unless attribute validation already recorded it as supplied or it is already listed,
     * so each missing name appears once even when several entities share a dataset.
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
     * A reference is required only when its required flag is true and it is not system type; null
     * flags count as false, so a required system-type reference is never reported missing.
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
     * A null required flag on a dataset attribute counts as not required.
     */
    private boolean isRequiredAttribute(Attribute attr) {
        boolean isAttrRequired =
            (attr.isRequired() != null) ? attr.isRequired() : false;
        return isAttrRequired;
    }

    /**
     * Validates one request attribute and, recursively, its children. The name is resolved first
     * among attribute references, top level and one level of children, then among plain dataset
     * attributes; an unknown name throws at once. Parent attributes check their required children
     * and recurse; leaf attributes are checked for type, multiplicity, value and length, and a
     * leaf failure is added to result instead of thrown.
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
            // System-type attributes may not be supplied; the name is recorded and reported with
            // the other collected errors.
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
            // A reference with child references describes a child table; its request attribute
            // holds rows of child attributes rather than a value.
            boolean isParentAttributeReference =
                ((datasetChildAttributes != null) &&
                 (datasetChildAttributes.size() > 0)) ? true : false;
            if (isParentAttributeReference) {
                // A required child table sent with no rows is recorded as missing rather than
                // failing here.
                if (isAttrRequired &&
                    (!(attribute.hasChild()))) {
                    result.getMissingAttributes().add(attribute.getName());
                } else if (attribute.hasChild()) {
                    List<RequestEntityAttribute> childAttributes =
                        attribute.getChildAttributes();
                    // Required child names must each appear among the supplied children; each
                    // child is then validated on its own.
                    checkForRequiredChildAttrRef(datasetChildAttributes,
                                                 childAttributes, null, result);
                    for (RequestEntityAttribute childAttribute : childAttributes) {
                        validateRequestEntityAttribute(childAttribute, dataSet,
                                                       result, isBulkRequest);
                    }
                }
            } else {
                try {
                    validateEntityAttribute(attribute, attrReference);
                } catch (RequestServiceException rse) {
                    // Only the first error of the leaf failure is kept; the remaining validation
                    // goes on so more problems can be reported together.
                    result.addError((OIMError)rse.getErrors().get(0));
                }
            }

        } else {
            Attribute attr = getDataSetAttribute(attributeName, dataSet);
            // A name found neither among references nor among dataset attributes is not part of
            // this dataset, and validation stops immediately.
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
        // Recording supplied required names is what keeps checkForMissingAttributes from reporting
        // them later.
        if (isAttrRequired) {
            result.getRequiredAttributes().add(attribute.getName());
        }

    }
    /**
     * Adds to the missing list each required dataset child attribute whose name does not appear
     * among the supplied children. Callers pass exactly one of the two child lists; the
     * request-entity list is used when both are given. Names are compared case-sensitively.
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
     * Same check for child attribute references, using isRequiredAttributeReference so that
     * system-type children and null required flags never count as required.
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


    /**
     * Beneficiary-entity counterpart of validateRequestEntityAttribute: same name resolution,
     * recursion over child tables and collection of soft errors in result, with leaf checks that
     * have no multi-valued handling.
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
            // A reference with child references describes a child table whose rows are the
            // supplied child attributes.
            boolean isParentAttributeReference = datasetChildAttributes != null && datasetChildAttributes.size() > 0;
            if (isParentAttributeReference) {
                if (isAttrRequired && !attribute.hasChild()) {
                    result.getMissingAttributes().add(attribute.getName());
                } else if (attribute.hasChild()) {
                    List<RequestBeneficiaryEntityAttribute> childAttributes = attribute.getChildAttributes();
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
                    result.addError((OIMError) rse.getErrors().get(0));
                }
            }
        } else {
            // attribute reference is not found, so lets check for dataset attribute (user defined attributes)
            Attribute attr = getDataSetAttribute(attributeName, dataSet);
            if (attr == null) {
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
        // Required names supplied here are recorded so checkForMissingAttributes does not report
        // them.
        if (isAttrRequired) {
            result.getRequiredAttributes().add(attribute.getName());
        }
    }

    /**
     * Derives the leaf limits from the attribute reference: a null length gives 255, and null
     * required or masked flags give false. The reference's multi-language flag, when set, is
     * copied onto the attribute so later processing can see it.
     */
    public void validateEntityAttribute(RequestEntityAttribute attribute, AttributeReference attrRef) throws RequestServiceException {

        int maxLength = (attrRef.getLength() != null) ? attrRef.getLength().intValue() : 255;
        boolean isAttrRequired = (attrRef.isRequired() != null) ? attrRef.isRequired().booleanValue() : false;
        boolean isMasked = (attrRef.isMasked() != null) ? attrRef.isMasked().booleanValue() : false;
        boolean isMultiValued = attrRef.isMultiValued();
        if(attrRef.isMls() != null){
            attribute.setMLS(attrRef.isMls());
        }
        validateEntityAttribute(attribute, (attrRef.getType()), isAttrRequired, maxLength, isMasked, isMultiValued);
    }

    /**
     * Plain dataset attributes have no multi-valued setting, so they are always validated as
     * single-valued.
     */
    public void validateEntityAttribute(RequestEntityAttribute attribute, Attribute attrRef) throws RequestServiceException {

        int maxLength = (attrRef.getLength() != null) ? attrRef.getLength().intValue() : 255;
        boolean isAttrRequired = (attrRef.isRequired() != null) ? attrRef.isRequired().booleanValue() : false;
        boolean isMasked = (attrRef.isMasked() != null) ? attrRef.isMasked().booleanValue() : false;
        validateEntityAttribute(attribute, attrRef.getType(), isAttrRequired, maxLength, isMasked, false);
    }

    /**
     * Beneficiary attributes get the same defaults as target attributes, and likewise inherit the
     * reference's multi-language flag.
     */
    public void validateBeneficiaryEntityAttribute(RequestBeneficiaryEntityAttribute attribute, AttributeReference attrRef) throws RequestServiceException {

        int maxLength = (attrRef.getLength() != null) ? attrRef.getLength().intValue() : 255;
        boolean isAttrRequired = (attrRef.isRequired() != null) ? attrRef.isRequired().booleanValue() : false;
        boolean isMasked = (attrRef.isMasked() != null) ? attrRef.isMasked().booleanValue() : false;
        if(attrRef.isMls() != null){
            attribute.setMLS(attrRef.isMls());
        }
        validateBeneficiaryEntityAttribute(attribute, attrRef.getType(), isAttrRequired, maxLength, isMasked);
    }

    /**
     * Plain dataset attribute variant for beneficiary attributes.
     */
    public void validateBeneficiaryEntityAttribute(RequestBeneficiaryEntityAttribute attribute, Attribute attrRef) throws RequestServiceException {

        int maxLength = (attrRef.getLength() != null) ? attrRef.getLength().intValue() : 255;
        boolean isAttrRequired = (attrRef.isRequired() != null) ? attrRef.isRequired().booleanValue() : false;
        boolean isMasked = (attrRef.isMasked() != null) ? attrRef.isMasked().booleanValue() : false;
        validateBeneficiaryEntityAttribute(attribute, attrRef.getType(), isAttrRequired, maxLength, isMasked);
    }

    /**
     * Leaf checks in a fixed order: the attribute must declare a type, and that type must equal
     * the dataset type; the dataset's masked flag then replaces the caller's; single and multiple
     * values may not be mixed; any value is checked for validity and length; a required String may
     * not be blank, and a required attribute must have some value.
     */
    private void validateEntityAttribute(RequestEntityAttribute attribute, String type, boolean isAttrRequired, int maxLength, boolean isMasked, boolean isMultiValued) throws RequestServiceException {

        if (attribute.getType() == null) {
            Serializable[] params = new Serializable[] { attribute.getName() };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050060", attribute.getName());
            throw new RequestServiceException("IAM-2050060", LRB.DEFAULT.getString("IAM-2050060", new Object[] { attribute.getName() }), params);
        }
        // Enum.valueOf throws IllegalArgumentException when the dataset type text names no
        // constant of the attribute type enum.
        RequestEntityAttribute.TYPE attrType = RequestEntityAttribute.TYPE.valueOf(type);
        if (!attrType.equals(attribute.getType())) {
            Serializable[] params = new Serializable[] { attribute.getName(), attribute.getType().toString(), type };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050061", params);
            throw new RequestServiceException(LRB.DEFAULT.getString("IAM-2050061", params));
        }

        // The masked flag always follows the dataset, whatever the caller sent; decryptRequestData
        // and removeMaskedRequestData decide by this per-attribute flag, so it must be correct
        // before the request is stored.
        if (attribute.isMasked() != isMasked) {
            attribute.setMasked(isMasked);
        }

        // A single-valued attribute must not carry a list of values.
        if (!isMultiValued && attribute.getValues() != null && attribute.getValues().size() > 0) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050233", attribute.getName());
            Serializable[] params = new Serializable[] { attribute.getName() };
            throw new RequestServiceException("IAM-2050233", LRB.DEFAULT.getString("IAM-2050233", new Object[] { attribute.getName() }), params);
        }

        // A multi-valued attribute must not carry a single value as well.
        if (isMultiValued && attribute.getValue() != null) {
            Serializable[] params = new Serializable[] { attribute.getName() };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050232", attribute.getName());
            throw new RequestServiceException("IAM-2050232", LRB.DEFAULT.getString("IAM-2050232", new Object[] { attribute.getName() }), params);
        }

        if (attribute.getValue() != null || (isMultiValued && attribute.getValues() != null && attribute.getValues().size() > 0)) {
            isValidValue(attribute, maxLength);

            // A required String containing only spaces counts as empty: "   " trims to "" and is
            // rejected.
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
     * Beneficiary attributes are always single-valued, so only the single value is checked.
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
     * Checks only top-level requests; child requests, which have a parent set, skip these checks.
     * Beneficiaries must have a type, user beneficiaries must exist, and every beneficiary entity
     * or target entity is then passed to the dataset's validator plugins.
     */
    public void validateRequest(Request request, String modelName) throws RequestServiceException, InvalidRequestDataException {

        List<Beneficiary> beneficiaries = request.getBeneficiaries();
        List<RequestEntity> targetEntities = request.getTargetEntities();
        RequestUtil.getInstance();
        if (request.getParentRequest() == null) {
            if (beneficiaries != null && beneficiaries.size() > 0) {
                for (Beneficiary beneficiary : beneficiaries) {
                    beneficiary.getTargetEntities();
					// A missing or empty beneficiary type is rejected, naming the beneficiary by
					// display name.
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
						// Only the login is requested because the lookup exists to detect an
						// unknown user key, not to use its details.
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
     * Runs the validator plugins once per target entity, each call seeing only that one entity.
     */
    private void invokeRequestDataValidatorPlugin(Request request) throws InvalidRequestDataException, RequestServiceException {

        // create a wrapper request with request data
        List<RequestEntity> targetEntities = request.getTargetEntities();

        for (RequestEntity entity : targetEntities) {
            invokeRequestDataValidatorPlugin(request, entity);
        }
    }

    private void invokeRequestDataValidatorPlugin(Request request, RequestEntity entity) throws InvalidRequestDataException, RequestServiceException {

        RequestUtil.getInstance();

        // create a wrapper request with request data
        List<RequestEntity> reqEntityList = new ArrayList<RequestEntity>();
        reqEntityList.add(entity);
        // A one-entity RequestData is built so each plugin judges a single entity with the
        // request's template name, justification, execution date and template attributes.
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

        // A beneficiary without entities has nothing to validate.
        if (entities != null && entities.size() > 0) {
            for (RequestBeneficiaryEntity entity : entities) {
                invokeRequestDataValidatorPlugin(request, beneficiary, entity);
            }
        }
    }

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
        // A new Beneficiary holding only the key, type and this one entity is built, so the plugin
        // sees one entity while the caller's beneficiary keeps its full list.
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
     * Creates and stores a request for an explicit requester without validation or orchestration:
     * the request is prepared from the data, stored through createRequest with the model derived
     * from the data, announced and set to the Created stage. Nothing is started; orchestration
     * must be triggered separately.
     */
    public Request createRequest(String requesterKey,
                                 RequestData reqData) throws InvalidRequestException,
                                                             RequestServiceException,
                                                             BulkEntitiesAddException,
                                                             BulkBeneficiariesAddException,
                                                             InvalidRequestDataException {
        Request request;
        BasicRequest basicRequest = new BasicRequest(reqData);
        // These preparation calls run before storing, as in the other create paths.
        basicRequest.updateBeneficiaries();
        basicRequest.updateEntities();
        basicRequest.updateTemplateAttributes();
        basicRequest.setRequesterKey(requesterKey);
        RequestUtil reqUtil = RequestUtil.getInstance();
        // The model comes from the data itself, not from the caller.
        request = createRequest(basicRequest, reqUtil.getRequestType(reqData));
        RequestNotificationUtil.sendNotificationsForRequestCreation(request);
        long reqKey = request.getRequestKey();
        updateRequestStageAndStatus(reqKey, "Request Created");
        return request;
    }

    /**
     * Stores a new request and returns the stored copy. The order is fixed: generate an ID, force
     * model and beneficiary type, encrypt masked values of top-level requests, split out
     * multi-language values, set the initial stage and persist; then, on the returned copy only,
     * put multi-language maps back, decrypt and record creation history.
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

        // Without a generated ID the request stays keyed only by its numeric key.
        if (reqId != null){
            request.setRequestID(reqId);
		}

        request.setRequestModelName(requestType);
        // The beneficiary type is always stored as User, whatever the data said.
        request.setBeneficiaryType("User");

        // Child requests are created from an already handled parent and skip encryption.
        if (request.getParentRequest() == null) {
            encryptRequestData(request);
        }
        copyDefaultMLSValues(request);
        RequestRepository reqRepos = RequestRepository.getInstance();
        reqRepos.setInitialRequestStage(request);
        Request requestClone = reqRepos.createRequest(request);        
        // Restoring and decrypting act on the returned copy, so the caller continues with plain
        // values while the stored data stay encrypted.
        restoreMLSValues(requestClone);
        decryptRequestData(requestClone);
        updateRequestHistoryBeneficiariesAndEntities(requestClone);
        return requestClone;
    }


	/*
	 * MASKING LOGIC
	 */

	public void removeMaskedRequestData(Request request) throws RequestServiceException {
		// for bens
		if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
			// Blanks, in place, the value of every masked attribute and masked first-level child
			// attribute on both beneficiary entities and target entities. The decision uses each
			// attribute's own masked flag, which validation copies from the dataset; the values
			// are lost on this object.
			List<Beneficiary> beneficiaries = request.getBeneficiaries();
			if (beneficiaries != null && beneficiaries.size() > 0) {
				// we analyze each beneficiary now
				for (Beneficiary beneficiary : beneficiaries) {
					List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
					// we have list of beneficiary entities now
					for (RequestBeneficiaryEntity entity : entities) {
						List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
						for (RequestBeneficiaryEntityAttribute attribute : attributes) {
							// Beneficiary entities and their attribute lists are expected to be
							// present once beneficiaries exist; no null checks are made at these
							// levels.
							if (attribute.isMasked()) {
								attribute.setValue(null);
							}
							/*
							 * MASKING OF CHILD ATTRIBUTES OF ENTITY.
							 */
							if (attribute.hasChild()) {
								List<RequestBeneficiaryEntityAttribute> childAttributes = attribute.getChildAttributes();
								for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
									if (childAttribute.isMasked()) {
										childAttribute.setValue(null);
									}
								}
							}
						}
					}
				}
			}
		}

		// for target entities
		if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
			List<RequestEntity> targetEntities = request.getTargetEntities();
			if (targetEntities != null && targetEntities.size() > 0) {
				// we analyze each target entity now
				for (RequestEntity entity : targetEntities) {
					List<RequestEntityAttribute> attributes = entity.getEntityData();
					for (RequestEntityAttribute attribute : attributes) {
						if (attribute.isMasked()) {
							attribute.setValue(null);
						}
						/*
						 * MASKING OF CHILD ATTRIBUTES OF ENTITY.
						 */
						if (attribute.hasChild()) {
							List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
							for (RequestEntityAttribute childAttribute : childAttributes) {
								if (childAttribute.isMasked()) {
									childAttribute.setValue(null);
								}
							}
						}
					}
				}
			}
		}
	}

	/*
	 * ENCRYPTION LOGIC
	 */

	public void encryptRequestData(Request request) throws RequestServiceException {
		// Encrypts, in place, each attribute whose dataset definition is masked. Each name is
		// resolved against the entity's attribute references first and its plain dataset
		// attributes second, mirroring validation; names found in neither are left untouched.
		// First-level children are handled the same way, and only target-entity attributes
		// distinguish multi-valued encryption.
		RequestUtil reqUtil = RequestUtil.getInstance();
		RequestUtil.getInstance();
		// for bens
		if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
			List<Beneficiary> beneficiaries = request.getBeneficiaries();
			// we analyze each beneficiary now
			for (Beneficiary beneficiary : beneficiaries) {
				List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
				// we have list of beneficiary entities now
				for (RequestBeneficiaryEntity entity : entities) {
					// The dataset is looked up per entity, so entities of different subtypes use
					// their own definitions.
					RequestDataSet dataSet = getRequestDataSet(entity);

					List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
					for (RequestBeneficiaryEntityAttribute attribute : attributes) {
						String attributeName = attribute.getName();
						AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
						if (attrReference != null) {
							// The reference's masked flag decides, not the attribute's own flag;
							// validation has already copied the same value onto the attribute, so
							// both agree.
							if (attrReference.isMasked() != null && attrReference.isMasked() == true) {
								reqUtil.encryptAttribute(attribute);
							}
							/*
							 * ENCRYPTION OF CHILD ATTRIBUTES OF ENTITY.
							 */
							if (attribute.hasChild()) {
								// Child attributes are looked up in the same dataset by name.
								List<RequestBeneficiaryEntityAttribute> childAttributes = attribute
										.getChildAttributes();
								for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
									String childAttributeName = childAttribute.getName();
									AttributeReference childAttrReference = getAttributeReference(childAttributeName,
											dataSet);
									if (childAttrReference.isMasked() != null && childAttrReference.isMasked() == true) {
										reqUtil.encryptAttribute(childAttribute);
									}
								}
							}
						} else {
							Attribute attr = getDataSetAttribute(attributeName, dataSet);
							if (attr != null) {
								if (attr.isMasked() != null && attr.isMasked() == true) {
									reqUtil.encryptAttribute(attribute);
								}
								/*
								 * ENCRYPTION OF CHILD ATTRIBUTES OF ENTITY.
								 */
								if (attribute.hasChild()) {
									List<RequestBeneficiaryEntityAttribute> childAttributes = attribute
											.getChildAttributes();
									for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
										String childAttributeName = childAttribute.getName();
										Attribute childAttr = getDataSetAttribute(childAttributeName, dataSet);
										if (childAttr.isMasked() != null && childAttr.isMasked() == true) {
											reqUtil.encryptAttribute(childAttribute);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// for target entities
		if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
			List<RequestEntity> targetEntities = request.getTargetEntities();

				// we analyze each target entity now
				for (RequestEntity entity : targetEntities) {
					RequestDataSet dataSet = getRequestDataSet(entity);

					List<RequestEntityAttribute> attributes = entity.getEntityData();
					for (RequestEntityAttribute attribute : attributes) {
						String attributeName = attribute.getName();
						AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
						if (attrReference != null) {
							if (attrReference.isMasked() != null && attrReference.isMasked() == true) {
								// Multi-valued masked target attributes encrypt each of their
								// values; beneficiary attributes and child attributes only use the
								// single-value call.
								if (attrReference.isMultiValued() == true) {
									reqUtil.encryptMultiValuedAttribute(attribute);
								} else {
									reqUtil.encryptAttribute(attribute);
								}
							}
							/*
							 * ENCRYPTION OF CHILD ATTRIBUTES OF ENTITY.
							 */
							if (attribute.hasChild()) {
								List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
								for (RequestEntityAttribute childAttribute : childAttributes) {
									String childAttributeName = childAttribute.getName();
									AttributeReference childAttrReference = getAttributeReference(childAttributeName,
											dataSet);
									if (childAttrReference.isMasked() != null && childAttrReference.isMasked() == true) {
										reqUtil.encryptAttribute(childAttribute);
									}
								}
							}

						} else {
							Attribute attr = getDataSetAttribute(attributeName, dataSet);
							if (attr != null) {
								if (attr.isMasked() != null && attr.isMasked() == true) {
									reqUtil.encryptAttribute(attribute);
								}
								/*
								 * ENCRYPTION OF CHILD ATTRIBUTES OF ENTITY.
								 */
								if (attribute.hasChild()) {
									List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
									for (RequestEntityAttribute childAttribute : childAttributes) {
										String childAttributeName = childAttribute.getName();
										Attribute childAttr = getDataSetAttribute(childAttributeName, dataSet);
										if (childAttr.isMasked() != null && childAttr.isMasked() == true) {
											reqUtil.encryptAttribute(childAttribute);
										}
									}
								}
							}

						}
					}
				}
			}
		}

	/*
	 * DECRYPTION LOGIC
	 */

	public void decryptRequestData(Request request) throws RequestServiceException {
		// Reverses encryptRequestData in place. The decision uses each attribute's own masked
		// flag, which validation copied from the dataset before encryption, so decrypting needs no
		// dataset lookup; null values are skipped.
		RequestUtil reqUtil = RequestUtil.getInstance();

		// for bens
		if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
			List<Beneficiary> beneficiaries = request.getBeneficiaries();
			// we analyze each beneficiary now
			for (Beneficiary beneficiary : beneficiaries) {
				List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
				// we have list of beneficiary entities now
				for (RequestBeneficiaryEntity entity : entities) {

					List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
					for (RequestBeneficiaryEntityAttribute attribute : attributes) {
						if (attribute != null) {
							// A masked attribute whose value was blanked, for example by
							// removeMaskedRequestData, has nothing to decrypt and is skipped.
							if (attribute.isMasked() && attribute.getValue() != null) {
								reqUtil.decryptAttribute(attribute);
							}
							if (attribute.hasChild()) {
								List<RequestBeneficiaryEntityAttribute> childAttributes = attribute
										.getChildAttributes();
								for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
									if (childAttribute.isMasked() && childAttribute.getValue() != null) {
										reqUtil.decryptAttribute(childAttribute);
									}
								}
							}
						} else {
							if (attribute != null) {
								if (attribute.isMasked() && attribute.getValue() != null) {
									reqUtil.decryptAttribute(attribute);
								}
								if (attribute.hasChild()) {
									List<RequestBeneficiaryEntityAttribute> childAttributes = attribute
											.getChildAttributes();
									for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
										if (childAttribute.isMasked() && childAttribute.getValue() != null) {
											reqUtil.decryptAttribute(childAttribute);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// for target entities
		if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
			List<RequestEntity> targetEntities = request.getTargetEntities();

				// we analyze each target entity now
				for (RequestEntity entity : targetEntities) {

					List<RequestEntityAttribute> attributes = entity.getEntityData();
					for (RequestEntityAttribute attribute : attributes) {
						if (attribute != null) {
							if (attribute.isMasked() && attribute.getValue() != null) {
								// Multi-valued target attributes were encrypted value by value, so
								// they are decrypted the same way.
								if (attribute.isMultiValued() == true) {
									reqUtil.decryptMultiValuedAttribute(attribute);
								} else {
									reqUtil.decryptAttribute(attribute);
								}
							}
							if (attribute.hasChild()) {
								List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
								for (RequestEntityAttribute childAttribute : childAttributes) {
									if (childAttribute.isMasked() && childAttribute.getValue() != null) {
										reqUtil.decryptAttribute(childAttribute);
									}
								}
							}
						} else {
							if (attribute != null) {
								if (attribute.isMasked() && attribute.getValue() != null) {
									reqUtil.decryptAttribute(attribute);
								}

								if (attribute.hasChild()) {
									List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
									for (RequestEntityAttribute childAttribute : childAttributes) {
										if (childAttribute.isMasked() && childAttribute.getValue() != null) {
											reqUtil.decryptAttribute(childAttribute);
										}
									}
								}
							}
						}

					}
				}
			}
		}

	/*
	 * MLS CONVERSION LOGIC
	 */

	private void copyDefaultMLSValues(Request request) throws RequestServiceException {
		// Before storing, records for each multi-language String attribute the default value taken
		// from its per-locale map and keeps the map itself in the attribute's MLS map. Only
		// dataset attribute references marked multi-language are considered; plain dataset
		// attributes never get this handling, and values that are not maps are left alone.
		RequestUtil.getInstance();
		// for bens
		if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
			List<Beneficiary> beneficiaries = request.getBeneficiaries();
			// we analyze each beneficiary now
			for (Beneficiary beneficiary : beneficiaries) {
				List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
				// we have list of beneficiary entities now
				for (RequestBeneficiaryEntity entity : entities) {
					RequestDataSet dataSet = getRequestDataSet(entity);

					List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
					for (RequestBeneficiaryEntityAttribute attribute : attributes) {
						String attributeName = attribute.getName();
						AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
						if (attrReference != null) {
							// All four conditions must hold: reference marked multi-language,
							// attribute typed String, value present, and value held as a map.
							if (attrReference.isMls() != null && attrReference.isMls() == true
									&& attribute.getType().equals(RequestBeneficiaryEntityAttribute.TYPE.String)
									&& attribute.getValue() != null
									&& (attribute.getValue() instanceof Map)) {
								// The value itself stays the map here; restoreMLSValues later puts
								// the kept map back as the value on the stored copy.
								String defaultValue = RequestUtil.getDefaultMLSValue((Map) attribute.getValue());
								attribute.setDefaultMLSValue(defaultValue);
								attribute.setMlsMap((Map) attribute.getValue());
							}

							/*
							 * MLS VALUES OF CHILD ATTRIBUTES OF ENTITY.
							 */
							if (attribute.hasChild()) {
								List<RequestBeneficiaryEntityAttribute> childAttributes = attribute
										.getChildAttributes();
								for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
									String childAttributeName = childAttribute.getName();
									AttributeReference childAttrReference = getAttributeReference(childAttributeName,
											dataSet);
									// Child references may be missing, so unlike the top-level
									// lookup they are null-checked before use.
									if (childAttrReference != null
											&& childAttrReference.isMls() != null && childAttrReference.isMls() == true
											&& childAttribute.getType()
													.equals(RequestBeneficiaryEntityAttribute.TYPE.String)
											&& childAttribute.getValue() != null
											&& (childAttribute.getValue() instanceof Map)) {
										String defaultValue = RequestUtil
												.getDefaultMLSValue((Map) childAttribute.getValue());
										childAttribute.setDefaultMLSValue(defaultValue);
										childAttribute.setMlsMap((Map) childAttribute.getValue());
									}
								}
							}
						}
					}
				}
			}
		}

		// for target entities
		if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
			List<RequestEntity> targetEntities = request.getTargetEntities();

				// we analyze each target entity now
				for (RequestEntity entity : targetEntities) {
					RequestDataSet dataSet = getRequestDataSet(entity);

					List<RequestEntityAttribute> attributes = entity.getEntityData();
					for (RequestEntityAttribute attribute : attributes) {
						String attributeName = attribute.getName();
						AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
						if (attrReference != null) {
							if (attrReference.isMls() != null && attrReference.isMls() == true
									&& attribute.getType().equals(RequestEntityAttribute.TYPE.String)
									&& attribute.getValue() != null
									&& (attribute.getValue() instanceof Map)) {
								String defaultValue = RequestUtil.getDefaultMLSValue((Map) attribute.getValue());
								attribute.setDefaultMLSValue(defaultValue);
								attribute.setMlsMap((Map) attribute.getValue());
							}

							/*
							 * MLS VALUES OF CHILD ATTRIBUTES OF ENTITY.
							 */
							if (attribute.hasChild()) {
								List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
								for (RequestEntityAttribute childAttribute : childAttributes) {
									String childAttributeName = childAttribute.getName();
									AttributeReference childAttrReference = getAttributeReference(childAttributeName,
											dataSet);
									if (childAttrReference != null
											&& childAttrReference.isMls() != null && childAttrReference.isMls() == true
											&& childAttribute.getType().equals(RequestEntityAttribute.TYPE.String)
											&& childAttribute.getValue() != null
											&& (childAttribute.getValue() instanceof Map)) {
										String defaultValue = RequestUtil
												.getDefaultMLSValue((Map) childAttribute.getValue());
										childAttribute.setDefaultMLSValue(defaultValue);
										childAttribute.setMlsMap((Map) childAttribute.getValue());
									}
								}
							}
						}
					}
				}
			}
		
	}

	private void restoreMLSValues(Request request) throws RequestServiceException {

		// After storing, puts the per-locale map kept by copyDefaultMLSValues back as the value of
		// each multi-language String attribute of the returned copy, so callers again see a map
		// rather than whatever form was stored. Attributes without a kept map are unchanged.
		RequestUtil.getInstance();
		// for bens
		if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
			List<Beneficiary> beneficiaries = request.getBeneficiaries();
			// we analyze each beneficiary now
			for (Beneficiary beneficiary : beneficiaries) {
				List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
				// we have list of beneficiary entities now
				for (RequestBeneficiaryEntity entity : entities) {
					RequestDataSet dataSet = getRequestDataSet(entity);

					List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
					for (RequestBeneficiaryEntityAttribute attribute : attributes) {
						String attributeName = attribute.getName();
						AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
						if (attrReference != null) {
							if (attrReference.isMls() != null && attrReference.isMls() == true
									&& attribute.getType().equals(RequestBeneficiaryEntityAttribute.TYPE.String)
									&& attribute.getMlsMap() != null) {

								// The kept map is cast to HashMap before being set as the value.
								attribute.setValue((HashMap) attribute.getMlsMap());

							}

							/*
							 * MLS VALUES OF CHILD ATTRIBUTES OF ENTITY.
							 */
							if (attribute.hasChild()) {
								List<RequestBeneficiaryEntityAttribute> childAttributes = attribute
										.getChildAttributes();
								for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
									String childAttributeName = childAttribute.getName();
									AttributeReference childAttrReference = getAttributeReference(childAttributeName,
											dataSet);
									if (childAttrReference != null
											&& childAttrReference.isMls() != null && childAttrReference.isMls() == true
											&& childAttribute.getType()
													.equals(RequestBeneficiaryEntityAttribute.TYPE.String)
											&& childAttribute.getMlsMap() != null) {
										childAttribute.setValue((HashMap) childAttribute.getMlsMap());
									}
								}
							}
						}
					}
				}
			}
		}

		// for target entities
		if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
			List<RequestEntity> targetEntities = request.getTargetEntities();

				// we analyze each target entity now
				for (RequestEntity entity : targetEntities) {
					RequestDataSet dataSet = getRequestDataSet(entity);

					List<RequestEntityAttribute> attributes = entity.getEntityData();
					for (RequestEntityAttribute attribute : attributes) {
						String attributeName = attribute.getName();
						AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
						if (attrReference != null) {
							if (attrReference.isMls() != null && attrReference.isMls() == true
									&& attribute.getType().equals(RequestEntityAttribute.TYPE.String)
									&& attribute.getMlsMap() != null) {

								attribute.setValue((HashMap) attribute.getMlsMap());

							}

							/*
							 * MLS VALUES OF CHILD ATTRIBUTES OF ENTITY.
							 */
							if (attribute.hasChild()) {
								List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
								for (RequestEntityAttribute childAttribute : childAttributes) {
									String childAttributeName = childAttribute.getName();
									AttributeReference childAttrReference = getAttributeReference(childAttributeName,
											dataSet);
									if (childAttrReference != null
											&& childAttrReference.isMls() != null && childAttrReference.isMls() == true
											&& childAttribute.getType().equals(RequestEntityAttribute.TYPE.String)
											&& childAttribute.getMlsMap() != null) {
										childAttribute.setValue((HashMap) childAttribute.getMlsMap());
									}
								}
							}
						}
					}
				}
			}
		}

	/*
	 * RECORD REQUEST HISTORY FOR PROVIDING AND MODIFYING OF BENEFICIARIES AND TARGET ENTITIES
	 */

	private void updateRequestHistoryBeneficiariesAndEntities(Request request) throws RequestServiceException {

		// Writes up to two history records: one beneficiary-addition record listing every
		// beneficiary key with change type Add, and one entity-addition record listing every
		// target entity with its attribute values as text. Either record is skipped when its list
		// is empty; attributes of beneficiary entities are not recorded.
		List<Beneficiary> beneficiaries = request.getBeneficiaries();
		RequestHistoryType reqH = new RequestHistoryType();
		RequestRepository requestRepository = RequestRepository.getInstance();
		if (beneficiaries != null && beneficiaries.size() > 0) {
			for (Beneficiary beneficiary : beneficiaries) {
				BeneficiaryChange benChange = new BeneficiaryChange();
				benChange.setChangeType("Add");
				benChange.setBenficiaryKey(beneficiary.getBeneficiaryKey());
				reqH.getBeneficiaryChange().add(benChange);
			}
			requestRepository.storeRequestHistory(request.getRequestKey(), request.getRequesterKey(), reqH,
					RequestHistory.BENEFICIARY_ADDITION_TYPE);

		}
		List<RequestEntity> entities = request.getTargetEntities();
		reqH = new RequestHistoryType();
		if (entities != null && entities.size() > 0) {
			for (RequestEntity entity : entities) {
				EntityChange entityHist = new EntityChange();
				entityHist.setChangeType("Add");
				entityHist.setEntityName(entity.getEntityType());
				List<RequestEntityAttribute> attributes = entity.getEntityData();
				if (attributes != null && attributes.size() > 0) {
					EntityModified entityHistData = new EntityModified();
					for (RequestEntityAttribute attribute : attributes) {
						// add this attributes as list
						oracle.iam.request.history.jaxb.Attribute histAttr = new oracle.iam.request.history.jaxb.Attribute();
						histAttr.setName(attribute.getName());
						// Clob attributes hold their value as a character array, which is turned
						// into a String; any other value uses its toString form, and null stays
						// null.
						if (attribute.getTypeHolder().equalsIgnoreCase("Clob")) {
							if (attribute.getValue() != null) {
								histAttr.setNewValue(new String((char[]) (char[]) attribute.getValue()));

							} else {
								histAttr.setNewValue(null);
							}
						} else {
							histAttr.setNewValue(attribute.getValue() == null ? null : attribute.getValue().toString());
						}
						entityHistData.getAttribute().add(histAttr);
					}
					// set this as the value of entity hist
					entityHist.setEntityModified(entityHistData);
				}
				reqH.getEntityChange().add(entityHist);
			}

			requestRepository.storeRequestHistory(request.getRequestKey(), request.getRequesterKey(), reqH,
					RequestHistory.ENTITY_ADDITION_TYPE);
		}
	}



    /**
     * Returns null when the model declares no orchestration, letting callers fall back to
     * prepareDefaultOrchestration. Any failure, including failure to load the plugin, is reported
     * under one code naming the model and request key, with the original exception as cause.
     */
    private Orchestration getOrchestrationFromPlugin(Request request, RequestModel model) throws RequestServiceException {
        Orchestration orchestration = null;
        if (model.getOrchestration() != null) {
            try {
                RequestOrchestration orchPlugin = getOrchestrationPlugin(request, model);
                orchestration = orchPlugin.createOrchestration(request);
            } catch (Exception e) {
                Serializable[] params = {model.getName(), String.valueOf(request.getRequestKey())};
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050208", params);
                RequestServiceException requestServiceException = new RequestServiceException("IAM-2050208",
                        LRB.DEFAULT.getString("IAM-2050208", params), params, e);
                throw (requestServiceException);
            }
        }
        return orchestration;
    }

    /**
     * Return the plugin instance associated with the request model
     *
     * @param request request object
     * @param model   request model object
     * @return RequestOrchestration plugin for the model
     * @throws RequestServiceException if the plugin cannot be loaded
     */
    private RequestOrchestration getOrchestrationPlugin(Request request, RequestModel model)
            throws RequestServiceException {
        // Returns null when the model declares no orchestration. Otherwise the plugin registry is
        // asked for the RequestOrchestration instance whose class name the model declares.
        RequestOrchestration orchPlugin = null;
        if (model.getOrchestration() != null) {
            try {
                PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
                orchPlugin = (RequestOrchestration) pluginRegistry
                        .getPluginInstance(RequestOrchestration.class.getName(), model.getOrchestration()
                                .getPluginClassName());
                // The not-found exception thrown here is caught by the handler below, so callers
                // receive the load-failure code instead, without a cause attached.
                if (orchPlugin == null) {
                    Serializable[] params = {String.valueOf(request.getRequestKey())};
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050210", params);
                    throw (new RequestServiceException("IAM-2050210", LRB.DEFAULT.getString("IAM-2050210", params),
                            params));
                }

            } catch (Exception e) {
                Serializable[] params = {model.getName(), String.valueOf(request.getRequestKey())};
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050208", params);
                throw (new RequestServiceException("IAM-2050208", LRB.DEFAULT.getString("IAM-2050208", params), params));
            }
        }

        return orchPlugin;
    }

    /**
     * Return the default orchestration prepared from the request and model information
     */
    private Orchestration prepareDefaultOrchestration(Request request, RequestModel model, boolean isBulk)
            throws RequestServiceException {
        // Create models target the entity type alone, since the entity does not yet exist. Other
        // models target the key of the first target entity, or else of the first beneficiary's
        // first entity; with neither present the key stays null.
        OrchestrationTarget target = null;
        Orchestration orchestration = null;
        if (model.isCreateRequest()) {
            target = new EntityOrchestration(model.getEntityType());
        } else {
            String targetEntityKey = null;
            if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
                targetEntityKey = String.valueOf(request.getTargetEntities().get(0).getEntityKey());
            } else if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0
                    && request.getBeneficiaries().get(0).getTargetEntities() != null
                    && request.getBeneficiaries().get(0).getTargetEntities().size() > 0) {
                targetEntityKey = String.valueOf(request.getBeneficiaries().get(0).getTargetEntities().get(0)
                        .getEntityKey());
            }
            target = new EntityOrchestration(model.getEntityType(), targetEntityKey);
        }
        // Use default orchestration
        orchestration = new Orchestration(model.getOperation(), false, target);
        HashMap<String, Serializable> orchParams = prepareRequestOrchestrationParameters(request, model);
        // Parameters are attached only when at least one was produced.
        if (orchParams != null && orchParams.size() > 0) {
            orchestration.setParameter(orchParams);
        }
        return orchestration;
    }

    /**
     * Bulk parents use a fixed BulkRequest CREATE orchestration listing the affected users:
     * beneficiaries whose type is exactly "User" and target entities of the User entity type that
     * have a key. Two user beneficiaries plus one user target entity give three target user IDs.
     */
    private Orchestration prepareDefaultBulkRequestOrchestration(Request request) {
        OrchestrationTarget target = null;
        Orchestration orchestration = null;
        target = new EntityOrchestration("BulkRequest");
        orchestration = new Orchestration("CREATE", false, target);
        List<String> targetUserIds = new ArrayList<String>();
        List<Beneficiary> beneficiaries = request.getBeneficiaries();
        if (beneficiaries != null && beneficiaries.size() > 0) {
            for (Beneficiary beneficiary : beneficiaries) {
                if ("User".equals(beneficiary.getBeneficiaryType())) {
                    targetUserIds.add(beneficiary.getBeneficiaryKey());
                }
            }
        }
        List<RequestEntity> entities = request.getTargetEntities();
        if (entities != null && entities.size() > 0) {
            for (RequestEntity entity : entities) {
                if (OIMType.User.equals(entity.getRequestEntityType()) && entity.getEntityKey() != null) {
                    targetUserIds.add(entity.getEntityKey());
                }
            }
        }
        orchestration.setTargetUserIds(targetUserIds.toArray(new String[targetUserIds.size()]));
        return orchestration;
    }

    /**
     * Builds orchestration parameters from the first entity only: the first target entity, or else
     * the first beneficiary's first entity. Keys are the underlying attribute names of the
     * matching attribute references; attributes known only as plain dataset attributes are left
     * out. Child-table attributes become lists of ChildTableRecord, one record per supplied row.
     */
    public HashMap<String, Serializable> prepareRequestOrchestrationParameters(Request request, RequestModel model)
            throws RequestServiceException {
        HashMap<String, Serializable> orchParams = new HashMap<String, Serializable>();
        if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
            // prepare request entity data to use context params
            RequestEntity reqEntity = request.getTargetEntities().get(0);
            RequestDataSet requestDataSet = getRequestDataSet(reqEntity);
            List<RequestEntityAttribute> attributes = reqEntity.getEntityData();
            List<String> childAttrNames = new ArrayList<String>();
            // Attributes with children are only noted by name in this pass; their rows are
            // collected in the second pass below so that all rows of one table end up in one list.
            for (RequestEntityAttribute attribute : attributes) {
                AttributeReference attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                if (attribute.hasChild()) {
                    if (!childAttrNames.contains(attribute.getName())) {
                        childAttrNames.add(attribute.getName());
                    }
                } else {
                    if (attrRef != null) {
                        // Multi-valued values are copied into an ArrayList so the parameter holds
                        // a Serializable list independent of the attribute's own list.
                        if (attrRef.isMultiValued() && attribute.getValues() != null) {
                            ArrayList<Serializable> values = new ArrayList<Serializable>();
                            values.addAll((List) attribute.getValues());
                            orchParams.put(attrRef.getAttrRef(), values);
                        } else {
                            orchParams.put(attrRef.getAttrRef(), attribute.getValue());
                        }
                    }
                }
            }
            if (childAttrNames.size() > 0) {
                // Every supplied attribute with this name is one row: two rows named for the same
                // table give a list of two records under that table's parameter key.
                for (String childAttrName : childAttrNames) {
                    ArrayList<ChildTableRecord> childTableRecords = new ArrayList<ChildTableRecord>();
                    AttributeReference attrRef = null;
                    for (RequestEntityAttribute attribute : attributes) {
                        if (attribute.getName().equals(childAttrName)) {
                            attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                            if (attrRef != null) {
                                ChildTableRecord childTableRecord = new ChildTableRecord();
                                if (attribute.getAction() != null) {
                                    // The action text must match a ChildTableRecord.ACTION
                                    // constant name, since Enum.valueOf is used.
                                    childTableRecord.setAction(ChildTableRecord.ACTION.valueOf(attribute.getAction()
                                            .toString()));
                                }
                                childTableRecord.setRowKey(attribute.getRowKey());
                                HashMap<String, Object> childData = new HashMap<String, Object>();
                                List<RequestEntityAttribute> childAttrs = attribute.getChildAttributes();
                                for (RequestEntityAttribute childAttr : childAttrs) {
                                    AttributeReference childAttrRef = getAttributeReference(childAttr.getName(),
                                            requestDataSet);
                                    // Child values are keyed by their own underlying attribute
                                    // names; children without a reference are left out of the row.
                                    if (childAttrRef != null) {
                                        childData.put(childAttrRef.getAttrRef(), childAttr.getValue());
                                    }
                                }
                                childTableRecord.setChildData(childData);
                                childTableRecords.add(childTableRecord);
                            }
                        }
                    }
                    // The list is stored under the underlying name of the table reference found in
                    // the last matching row; with no reference found nothing is stored.
                    if (attrRef != null) {
                        orchParams.put(attrRef.getAttrRef(), childTableRecords);
                    }
                }
            }
        } else if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0
                && request.getBeneficiaries().get(0).getTargetEntities() != null
                && request.getBeneficiaries().get(0).getTargetEntities().size() > 0) {
            // prepare request entity data to use context params
            RequestBeneficiaryEntity reqEntity = request.getBeneficiaries().get(0).getTargetEntities().get(0);
            RequestDataSet requestDataSet = getRequestDataSet(reqEntity);
            // Beneficiary requests also carry the first beneficiary's key and type and the subtype
            // of its first entity under fixed keys.
            orchParams.put("$BeneficiaryKey$", request.getBeneficiaries().get(0)
                    .getBeneficiaryKey());
            orchParams.put("$BeneficiaryType$", request.getBeneficiaries().get(0)
                    .getBeneficiaryType());
            orchParams.put("$ResourceName$", request.getBeneficiaries().get(0).getTargetEntities()
                    .get(0).getEntitySubType());
            List<RequestBeneficiaryEntityAttribute> attributes = reqEntity.getEntityData();
            List<String> childAttrNames = new ArrayList<String>();
            for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                AttributeReference attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                if (attribute.hasChild()) {
                    if (!childAttrNames.contains(attribute.getName())) {
                        childAttrNames.add(attribute.getName());
                    }
                } else {
                    if (attrRef != null) {
                        // Unlike the target-entity branch, beneficiary attributes are never
                        // expanded as multi-valued lists.
                        orchParams.put(attrRef.getAttrRef(), attribute.getValue());
                    }
                }
            }
            if (childAttrNames.size() > 0) {
                for (String childAttrName : childAttrNames) {
                    ArrayList<ChildTableRecord> childTableRecords = new ArrayList<ChildTableRecord>();
                    AttributeReference attrRef = null;
                    for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                        if (attribute.getName().equals(childAttrName)) {
                            attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                            if (attrRef != null) {
                                ChildTableRecord childTableRecord = new ChildTableRecord();
                                if (attribute.getAction() != null) {
                                    childTableRecord.setAction(ChildTableRecord.ACTION.valueOf(attribute.getAction()
                                            .toString()));
                                }
                                childTableRecord.setRowKey(attribute.getRowKey());
                                HashMap<String, Object> childData = new HashMap<String, Object>();
                                List<RequestBeneficiaryEntityAttribute> childAttrs = attribute.getChildAttributes();
                                for (RequestBeneficiaryEntityAttribute childAttr : childAttrs) {
                                    AttributeReference childAttrRef = getAttributeReference(childAttr.getName(),
                                            requestDataSet);
                                    if (childAttrRef != null) {
                                        childData.put(childAttrRef.getAttrRef(), childAttr.getValue());
                                    }
                                }
                                childTableRecord.setChildData(childData);
                                childTableRecords.add(childTableRecord);
                            }
                        }
                    }
                    if (attrRef != null) {
                        orchParams.put(attrRef.getAttrRef(), childTableRecords);
                    }
                }
            }
        }
        return orchParams;
    }

    /**
     * Application instance requests with exactly one beneficiary are updated from the given
     * entities by swapping them in as that beneficiary's target entities for the duration of the
     * update and then putting the originals back; all other requests are updated from their stored
     * data.
     */
    private void updateOrchestrationParameters(Request request, HashMap<String, Serializable> orchParams,
            List<RequestBeneficiaryEntity> beneficiaryEntities) throws RequestServiceException {
        // For application instance requests with a single beneficiary, temporarily use the given entities
        if (isEntityTypeAppInstance(request) && request.getBeneficiaries()!= null
                && request.getBeneficiaries().size() == 1 ) {
            List<RequestBeneficiaryEntity> origBeneficiaryEntities = request.getBeneficiaries().get(0).getTargetEntities();
            request.getBeneficiaries().get(0).setTargetEntities(beneficiaryEntities);
            updateOrchestrationParameters(request,orchParams);
            request.getBeneficiaries().get(0).setTargetEntities(origBeneficiaryEntities);
        }else{
            updateOrchestrationParameters(request,orchParams);
        }
    
    }

    /**
     * Updates an existing orchestration's parameters in place. A model that declares an
     * orchestration plugin lets that plugin decide; otherwise updateRequestOrchestrationParameters
     * copies values from the request's first entity. A parent request counts as bulk, which leaves
     * the default update without effect.
     */
    public void updateOrchestrationParameters(Request request, HashMap<String, Serializable> orchParams)
            throws RequestServiceException {
        RequestModel model = getRequestModel(request.getRequestModelName());

        boolean isBulk = false;
        if (request.isParent().equals("true")) {
            isBulk = true;
        }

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
            orchPlugin.updateOrchestrationParameters(request, orchParams);
        } else {
            updateRequestOrchestrationParameters(request, model, isBulk, orchParams);
        }
    }
   
    /**
     * True as soon as any beneficiary entity's entity type value is "ApplicationInstance";
     * requests without beneficiaries, including target-entity requests, give false.
     */
    public boolean isEntityTypeAppInstance(Request request){
        
        if(null!=request && null!=request.getBeneficiaries() && request.getBeneficiaries().size()>0){
            List<Beneficiary> beneficiaries = request.getBeneficiaries();
            for(int i=0;i<beneficiaries.size();i++){
                Beneficiary beneficiary = beneficiaries.get(i);
                List<RequestBeneficiaryEntity> bTargetEntities = beneficiary.getTargetEntities();
                if(null!=bTargetEntities && bTargetEntities.size() > 0){
                    for(int j=0;j<bTargetEntities.size();j++){
                        RequestBeneficiaryEntity bTargetEntity = bTargetEntities.get(j);
                        if(null!=bTargetEntity && null!=bTargetEntity.getRequestEntityType() && "ApplicationInstance".equals(bTargetEntity.getRequestEntityType().getValue())){
                            return true;
                        }
                    } 
                }
            }
        }
        return false;
    }
    

    /**
     * Overwrites parameters with the first entity's leaf values that resolve to attribute
     * references and are not null; nothing is removed. With a parameter already at 1, an updated
     * value of 2 sets it to 2, while a null value leaves 1 in place. Bulk requests are left
     * unchanged.
     */
    public void updateRequestOrchestrationParameters(Request request, RequestModel model, boolean isBulk,
            HashMap<String, Serializable> orchParams) throws RequestServiceException {
        if (!isBulk && request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
            // prepare request entity data to use context params
            RequestEntity reqEntity = request.getTargetEntities().get(0);
            RequestDataSet requestDataSet = getRequestDataSet(reqEntity);
            List<RequestEntityAttribute> attributes = reqEntity.getEntityData();
            for (RequestEntityAttribute attribute : attributes) {
                AttributeReference attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                if (attrRef != null && !attribute.hasChild() && attribute.getValue() != null) {
                    orchParams.put(attrRef.getAttrRef(), attribute.getValue());
                }
            }
        } else if (!isBulk && request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0
                && request.getBeneficiaries().get(0).getTargetEntities() != null
                && request.getBeneficiaries().get(0).getTargetEntities().size() > 0) {
            // prepare request entity data to use context params
            RequestBeneficiaryEntity reqEntity = request.getBeneficiaries().get(0).getTargetEntities().get(0);
            RequestDataSet requestDataSet = getRequestDataSet(reqEntity);
            List<RequestBeneficiaryEntityAttribute> attributes = reqEntity.getEntityData();
            for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                AttributeReference attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                if (attrRef != null && !attribute.hasChild() && attribute.getValue() != null) {
                    orchParams.put(attrRef.getAttrRef(), attribute.getValue());
                }
            }
        }
    }


    /**
     * Pushes a request context keyed by the request key before adding request data and building
     * the orchestration, so both happen inside that context. The context is popped once the
     * orchestration attempt ends, whether it succeeds or fails.
     */
    private void initiateOrchestration(Request request, RequestModel model, boolean isBulk)
            throws RequestServiceException {

        // The context carries the request key, so the request must already be stored before this
        // method runs.
        ContextManager.pushContext(String.valueOf(request.getRequestKey()), ContextManager.ContextTypes.REQUEST,
                request.getRequestModelName());
        addRequestDataToContext(request);
        Orchestration orchestration = null;
        // Create orchestration to send to orchestration engine
        if (isBulk) {
            // Bulk parents always get the fixed BulkRequest orchestration; other requests use the
            // model's plugin, or the default when there is none.
            orchestration = prepareDefaultBulkRequestOrchestration(request);
        } else {
            orchestration = getOrchestrationFromPlugin(request, model);
            if (orchestration == null) {
                orchestration = prepareDefaultOrchestration(request, model, isBulk);
            }
        }

        // Submit orchestration to be processed.
        OrchestrationEngine orchestrationEngine = (OrchestrationEngine) Platform
                .getService(OrchestrationEngine.class);
        try {
            // The engine's own orchestrate call is used here, without naming a start stage.
            OrchestrationResult result = orchestrationEngine.orchestrate(orchestration);
            if (request != null) {
                // The process ID is saved before the result is inspected, so even a request whose
                // process ends FAILED points at that process.
                RequestRepository.getInstance().updateRequestOrchID(request.getRequestKey(), result.getProcessId());
            }
            handleOrchResult(result, orchestrationEngine, true, request);
        } catch (PreviewFailedException e) {
            // A preview failure leaves the stage untouched and only wraps the error.
            Serializable[] params = {String.valueOf(request.getRequestID()), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050220", params);
            params = new Serializable[]{String.valueOf(request.getRequestID()), e.getLocalizedMessage()};
            RequestServiceException requestServiceException = new RequestServiceException("IAM-2050220",
                    LRB.DEFAULT.getString("IAM-2050220", params), params, e);
            throw (requestServiceException);
        } catch (ValidationFailedException e) {
            // Validation and asynchronous event failures record the process ID from the exception
            // and move the request to the Failed stage before the error is raised.
            RequestRepository.getInstance().updateRequestOrchID(request.getRequestKey(), e.getProcessID());
            updateRequestStageAndStatus(request.getRequestKey(), "Request Failed");
            Serializable[] params = {e.getProcessID(), request.getRequestID(), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050221", params);
            throw (new RequestServiceException(e));

        } catch (AsyncEventException e) {
            RequestRepository.getInstance().updateRequestOrchID(request.getRequestKey(), e.getProcessId());
            updateRequestStageAndStatus(request.getRequestKey(), "Request Failed");
            Serializable[] params = {e.getProcessId(), request.getRequestID(), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050221", params);
            params = new Serializable[]{e.getProcessId(), request.getRequestID(), e.getLocalizedMessage()};
            RequestServiceException requestServiceException = new RequestServiceException("IAM-2050221",
                    LRB.DEFAULT.getString("IAM-2050221", params), params, e);
            throw (requestServiceException);
        } catch (OrchestrationException e) {
            long orchId = e.getProcessID();
            RequestRepository.getInstance().updateRequestOrchID(request.getRequestKey(), orchId);
            updateRequestStageAndStatus(request.getRequestKey(), "Request Failed");
            Serializable[] params = {e.getProcessID(), request.getRequestID(), e.getMessage()};
            // A zero process ID means no process was created, so the message omits it and a
            // different code is used.
            if (orchId == 0) {
                params = new Serializable[]{request.getRequestID(), e.getMessage()};
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050220", params);
                params = new Serializable[]{request.getRequestID(), e.getLocalizedMessage()};
                RequestServiceException requestServiceException = new RequestServiceException("IAM-2050220",
                        LRB.DEFAULT.getString("IAM-2050220", params), params, e);
                throw (requestServiceException);
            } else {
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050221", params);
                params = new Serializable[]{e.getProcessID(), request.getRequestID(), e.getLocalizedMessage()};
                RequestServiceException requestServiceException = new RequestServiceException("IAM-2050221",
                        LRB.DEFAULT.getString("IAM-2050221", params), params, e);
                throw (requestServiceException);
            }
        } finally {
            ContextManager.popContext();
        }

    }

    /**
     * Builds a child's orchestration inside a request context keyed by the child, so the plugin
     * and default builders can read the request data placed in it; the context is popped before
     * the orchestration is returned.
     */
    private Orchestration prepareChildRequestOrchestration(Request request, RequestModel model) throws RequestServiceException {
        ContextManager.pushContext(String.valueOf(request.getRequestKey()), ContextManager.ContextTypes.REQUEST,
                request.getRequestModelName());
        addRequestDataToContext(request);
        Orchestration orchestration = null;
        // Create orchestration to send to orchestration engine
        orchestration = getOrchestrationFromPlugin(request, model);
        if (orchestration == null) {
            orchestration = prepareDefaultOrchestration(request, model, false);
        }
        ContextManager.popContext();
        return orchestration;
    }


    /**
     * Finds an attribute reference by exact, case-sensitive name, looking at each top-level
     * reference and then at its direct children; deeper levels are not searched. Returns null when
     * nothing matches, which callers treat as a plain dataset attribute or an unknown name.
     */
    public AttributeReference getAttributeReference(String attrname, RequestDataSet requestDataSet) {
        AttributeReference attributeReference = null;

        List<AttributeReference> attrRefs = requestDataSet.getAttributeReference();

        for (AttributeReference attrRef : attrRefs) {
            if (attrRef.getName().equals(attrname)) {
                attributeReference = attrRef;
                break;
            }

            if (attributeReference == null) {
                List<AttributeReference> childAttrRefs = attrRef.getAttributeReference();

                if ((childAttrRefs != null) && (childAttrRefs.size() > 0)) {
                    for (AttributeReference childAttrRef : childAttrRefs) {
                        if (childAttrRef.getName().equals(attrname)) {
                            attributeReference = childAttrRef;
                            break;
                        }
                    }
                }
            }
        }

        return attributeReference;
    }

    /**
     * Same search over the dataset's plain attributes and their direct children, returning null
     * when the name is absent.
     */
    public Attribute getDataSetAttribute(String attrname, RequestDataSet requestDataSet) {
        Attribute datasetAttribute = null;

        List<Attribute> attrs = requestDataSet.getAttribute();

        for (Attribute attr : attrs) {
            if (attr.getName().equals(attrname)) {
                datasetAttribute = attr;
                break;
            }

            if (datasetAttribute == null) {
                List<Attribute> childAttrs = attr.getAttribute();

                if ((childAttrs != null) && (childAttrs.size() > 0)) {
                    for (Attribute childAttr : childAttrs) {
                        if (childAttr.getName().equals(attrname)) {
                            datasetAttribute = childAttr;
                            break;
                        }
                    }
                }
            }
        }

        return datasetAttribute;
    }

    /**
     * Removes attributes listed for deletion from their containers. The two list pairs are
     * parallel: entry i of the container list holds entry i of the attributes-to-delete list, and
     * each container is either a parent attribute or a plain list. Other container kinds are
     * ignored.
     */
    private void removePrePopulateEntityData(PrePopulatedRequestData prePopulatedRequestData) throws RequestServiceException {
        List<Object> beneficiaryContainerList = prePopulatedRequestData.getBeneficiaryContainerList();
        List<RequestBeneficiaryEntityAttribute> beneficiaryAttributesToDelete = prePopulatedRequestData.getBeneficiaryAttributesToDelete();

        // The container list sets the count, so the attributes-to-delete list must be at least as
        // long.
        int size = beneficiaryContainerList.size();

        for (int i = 0; i < size; i++) {
            RequestBeneficiaryEntityAttribute attribute = beneficiaryAttributesToDelete.get(i);
            Object container = beneficiaryContainerList.get(i);

            if (container instanceof RequestBeneficiaryEntityAttribute) {
                RequestBeneficiaryEntityAttribute parentAttribute = (RequestBeneficiaryEntityAttribute) container;
                parentAttribute.removeEntityAttribute(attribute);
            } else if (container instanceof List) {
                List attributeList = (List) container;
                attributeList.remove(attribute);
            }
        }

        List<Object> targetEntityContainerList = prePopulatedRequestData.getTargetEntityContainerList();
        List<RequestEntityAttribute> targetEntityAttributesToDelete = prePopulatedRequestData.getTargetEntityAttributesToDelete();

        size = targetEntityContainerList.size();

        for (int i = 0; i < size; i++) {
            RequestEntityAttribute attribute = targetEntityAttributesToDelete.get(i);
            Object container = targetEntityContainerList.get(i);

            if (container instanceof RequestEntityAttribute) {
                RequestEntityAttribute parentAttribute = (RequestEntityAttribute) container;
                parentAttribute.removeEntityAttribute(attribute);
            } else if (container instanceof List) {
                List attributeList = (List) container;
                attributeList.remove(attribute);
            }
        }
    }

    /**
     * Stores the request's key, ID, parent flag, model name and requester key as one map under the
     * requestData key of the current context. A context must already be pushed, otherwise
     * ContextManager reports that there is none; that failure and a duplicate value are both
     * reported under one code naming the request key.
     */
    private void addRequestDataToContext(Request request) throws RequestServiceException {
        String modelName = request.getRequestModelName();
        long reqKey = request.getRequestKey();
        String reqId = request.getRequestID();
        String isParent = request.isParent();
        HashMap<String, ContextAware> requestData = new HashMap<String, ContextAware>();
        requestData.put("requestKey", new ContextAwareString(String.valueOf(reqKey)));
        requestData.put("requestId", new ContextAwareString(reqId));
        requestData.put("isParent", new ContextAwareString(isParent));
        requestData.put("modelName", new ContextAwareString(modelName));
        requestData.put("requesterKey", new ContextAwareString(request.getRequesterKey()));
        ContextAwareHashMap requestContext = new ContextAwareHashMap(requestData);       
        long contextId = 0L;

        try {
            ContextManager.setValue("requestData", requestContext);
        } catch (NoContextException e) {
            Serializable[] params = {String.valueOf(reqKey), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050004", params);
            params = new Serializable[] {String.valueOf(reqKey), e.getLocalizedMessage()};
            
            RequestServiceException requestServiceException =
                new RequestServiceException("IAM-2050004", LRB.DEFAULT.getString("IAM-2050004", params), params, e);
            throw requestServiceException;
        } catch (DuplicateContextValueException e) {
            Serializable[] params = {String.valueOf(reqKey), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050004", params);
            params = new Serializable[] {String.valueOf(reqKey), e.getLocalizedMessage()};
            
            RequestServiceException requestServiceException =
                new RequestServiceException("IAM-2050004", LRB.DEFAULT.getString("IAM-2050004", params), params, e);
            throw requestServiceException;
        }

      
    }


    /**
     * Uses the stage text as the status too, so both change together.
     */
    public static void updateRequestStageAndStatus(long reqKey, String stage) throws RequestServiceException {
        //By default request will have the same status as that of stage.
        updateRequestStageAndStatus(reqKey, stage, stage);
    }

    /**
     * Moves a request to a new stage and status. A withdrawn request is final and ignores later
     * changes. Otherwise the store is updated first; direct-operation requests stop there, while
     * others get a status-change notification, a history record with old and new stage and status,
     * and then the status plugins.
     */
    public static void updateRequestStageAndStatus(long reqKey, String stage, String status) throws RequestServiceException {
        RequestRepository reqRepos = RequestRepository.getInstance();
        // The old stage is read before the update so it can be recorded in history.
        String oldSatge = reqRepos.getRequestStageByKey(reqKey);
        
        if ("Request Withdrawn".equals(oldSatge)) {
            RequestLogger.LOGGER.fine("Request with ID " + reqKey + " is already withdrawn");
            return;
        }
        
        Request reqDetails = reqRepos.getRequest(reqKey);
        RequestHistoryType reqH = new RequestHistoryType();
        StatusChange statusChange = new StatusChange();

        // The old status is taken from the request read before the update.
        String oldStatus = reqDetails.getRequestStatus();
        statusChange.setOldStatus(oldStatus);
        statusChange.setOldStage(oldSatge);
        
        reqRepos.updateRequestStageAndStatus(reqKey, stage, status);
        
        if (reqDetails.isDirectOperation()) {
            //In case of direct operation no notification, history or plugin call follows the status change.
            return;
        }
        
        RequestNotificationUtil.sendStatusChangeNotification(status, reqDetails, oldStatus);

        //Update the history.
        
        statusChange.setNewStatus(status);
        statusChange.setNewStage(stage);
        reqH.setStatusChange(statusChange);
        reqRepos.storeRequestHistory(reqKey, reqH, RequestHistory.STATUS_MODIFICATION_TYPE);
        // Plugins run last, after the change and its history are stored, so they see the new
        // status.
        invokeStatusChangePlugins(reqDetails.getRequestID(), status);
    

    }

    /**
     * Runs the follow-up action of every status-change plugin whose metadata status equals the new
     * status; plugins without a matching entry are skipped. The first failure, whether from
     * loading or from a plugin, stops the remaining plugins and is reported under one code naming
     * the status and request.
     */
    private static void invokeStatusChangePlugins(String reqId, String status) throws RequestServiceException {
        try
        {
            PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
            List<Plugin> plugins = pluginRegistry.getPlugins(StatusChangeEvent.class.getName());
        
            for (Plugin plugin: plugins) {
                                
                Map pluginMetaData = plugin.getMetadata();
                if (status.equals(pluginMetaData.get("status"))) {

                    StatusChangeEvent statusPlugin = (StatusChangeEvent)plugin.getInstance();
                    statusPlugin.followUpActions(reqId);
                }
            }
        } 
        catch(Exception e){

            Serializable[] params = {status, reqId};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050024", params);
            
            RequestServiceException requestServiceException =
                new RequestServiceException("IAM-2050024", LRB.DEFAULT.getString("IAM-2050024", params), params, e);
            throw requestServiceException;
            
        }

    }

    /**
     * Sets the status of the request with the given ID. The stage of the request is left unchanged.
     * Only a request administrator may call this method.
     * @param requestID Request ID of request.
     * @param status Request Status
     * @throws RequestServiceException
     */
    public void updateRequestStatus(String requestID, String status) throws RequestServiceException {
        //Check if the logged in user has the admin role or not.
        if (!isUserRequestAdmin()) {
            // Callers without the system administrator role are refused before anything is read.
            Serializable[] params = {requestID};
            
            throw new AccessDeniedException("IAM-2050136", LRB.DEFAULT.getString("IAM-2050136", params), params);
        }

        updateRequestStatusInternal(requestID, status);
    }


    /**
     * Sets only the status and keeps the stage; there is no administrator check and no withdrawn
     * guard, and notifications, history and plugins run even for direct operations. The history
     * record shows the same stage as both old and new.
     */
    public void updateRequestStatusInternal(String requestID, String status) throws RequestServiceException {
        RequestRepository reqRepos = RequestRepository.getInstance();

        Request reqDetails = reqRepos.getRequest(requestID);
        String oldStage = reqRepos.getRequestStageById(requestID);
        String oldStatus = reqDetails.getRequestStatus();

        reqRepos.updateRequestStatus(reqDetails.getRequestKey(), status);

        RequestNotificationUtil.sendStatusChangeNotification(status, reqDetails, oldStatus);
        
        //Update the history.
        RequestHistoryType reqH = new RequestHistoryType();
        StatusChange statusChange = new StatusChange();
        statusChange.setOldStatus(oldStatus);
        statusChange.setOldStage(oldStage);

        statusChange.setNewStatus(status);
        statusChange.setNewStage(oldStage);

        reqH.setStatusChange(statusChange);
        reqRepos.storeRequestHistory(reqDetails.getRequestKey(), reqH, RequestHistory.STATUS_MODIFICATION_TYPE);
        invokeStatusChangePlugins(requestID, status);

    }


    public List<String> getModelNames() throws RequestServiceException {
        RequestRepository reqRepos = RequestRepository.getInstance();
        return reqRepos.getModelNames();
    }

    public List<String> getAllModelNames() throws RequestServiceException {
        RequestRepository reqRepos = RequestRepository.getInstance();
        return reqRepos.getAllModelNames();
    }

    public List<String> getModelNames(String searchStr) throws RequestServiceException {
        RequestRepository reqRepos = RequestRepository.getInstance();
        return reqRepos.getModelNames(searchStr);
    }


    /**
     * Model lookup used across the class; every caller depends on the model name stored on the
     * request or derived from its data.
     */
    public RequestModel getRequestModel(String modelName) throws RequestServiceException {
        RequestRepository reqRepos = RequestRepository.getInstance();
        return reqRepos.getRequestModel(modelName);
    }

    /**
     * The request must already have a beneficiary type, and the new beneficiary's type must match
     * it ignoring letter case, so "user" is accepted for a User request.
     */
    public void addBeneficiary(String reqId, Beneficiary beneficiary)
    throws NoBeneficiaryException, InvalidBeneficiaryTypeException, RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request request = requestRepository.getRequest(reqId);

        String beneficiaryType = request.getBeneficiaryType();
        long reqKey = request.getRequestKey();

        if ((beneficiaryType == null) || beneficiaryType.equals("")) {
            Serializable[] params = {reqId};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050009", params);

            throw new NoBeneficiaryException("IAM-2050009", LRB.DEFAULT.getString("IAM-2050009", params), params);
        }

        if (!beneficiaryType.equalsIgnoreCase(beneficiary.getBeneficiaryType())) {
            Serializable[] params = {reqId};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050010", params);

            throw new InvalidBeneficiaryTypeException("IAM-2050010", LRB.DEFAULT.getString("IAM-2050010", params), params);            
        }

        requestRepository.insertBeneficiary(reqKey, beneficiary);
    }


    /**
     * Here the type comparison is case-sensitive, so a beneficiary typed "user" cannot be removed
     * from a User request although addBeneficiary would accept it.
     */
    public void removeBeneficiary(String reqId,
                                  Beneficiary beneficiary) throws NoBeneficiaryException, InvalidBeneficiaryTypeException,
                                                                  RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request request = requestRepository.getRequest(reqId);

        String beneficiaryType = request.getBeneficiaryType();
        long reqKey = request.getRequestKey();

        if ((beneficiaryType == null) || beneficiaryType.equals("")) {
            Serializable[] params = {reqId};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050009", params);    

            throw new NoBeneficiaryException("IAM-2050009", LRB.DEFAULT.getString("IAM-2050009", params), params);
        }

        if (!beneficiaryType.equals(beneficiary.getBeneficiaryType())) {
            Serializable[] params = {reqId};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050010", params);

            throw new InvalidBeneficiaryTypeException("IAM-2050010", LRB.DEFAULT.getString("IAM-2050010", params), params);
            
        }

        requestRepository.deleteBeneficiary(reqKey, beneficiary.getBeneficiaryKey());
    }


    public void addEntity(String reqId, RequestEntity entity) throws NoSuchEntityException, RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request request = requestRepository.getRequest(reqId);
        long reqKey = request.getRequestKey();
        // Back-references are set: from the entity to the request, and from each attribute to
        // the entity; then the entity is stored with the request.
        entity.setRequest((BasicRequest)request);

        List<RequestEntityAttribute> attributes = entity.getEntityData();
        if (attributes != null) {
           for (RequestEntityAttribute attribute : attributes) {
               attribute.setEntity(entity);
           }
        }
        // The entity is stored under the request's numeric key after its back-references point to
        // the stored request.
        requestRepository.insertEntity(reqKey, entity);
    }


    public void removeEntity(String reqId, RequestEntity entity) throws EntityNotRequestedException, RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request request = requestRepository.getRequest(reqId);
        long reqKey = request.getRequestKey();

        requestRepository.deleteRequestedEntity(reqKey, entity);
    }


    public List<String> getTemplateNames(boolean isSelf) throws RequestServiceException {
        // Template names are not looked up; an empty list is returned.
        return new ArrayList(1);
    }


    /**
     * Looks up the dataset for a model and entity type, passing no third argument to the
     * repository.
     */
    public RequestDataSet getRequestDataSet(String requestModel, String entityType) throws RequestServiceException {
        RequestRepository reqRepos = RequestRepository.getInstance();
        return reqRepos.getRequestDataSet(requestModel, entityType, null);
    }
    
    /**
     * Returns the resource common data set of the given request model.
     * @param requestModel Request model name
     * @return Request dataset with the resource common attributes
     * @throws RequestServiceException
     */
    public RequestDataSet getResourceCommonDataSet(String requestModel) throws RequestServiceException {
        RequestRepository reqRepos = RequestRepository.getInstance();
        return reqRepos.getResourceCommonDataSet(requestModel);
    }


    /**
     * Returns a copy read within a transaction, trimmed for the caller. A beneficiary sees only
     * its own beneficiary entry, a target entity only its own entity, and a delegated
     * administrator only users it may view; other permission types see everything. Child requests
     * are filtered the same way, and an encrypted operation context is attached. Callers with no
     * permission get NoRequestPermissionException.
     */
    public Request getBasicRequestDetails(String reqID) throws RequestServiceException, NoRequestPermissionException {
        String loginUserKey =
            (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request reqObj = requestRepository.getRequestCloneWithTxn(reqID);
        // The permission type decides both the trimming below and the role placed in the attached
        // context.
        String permissionType = loginUserPermissionsOnRequest(reqObj);

        if (permissionType != null) {
            //This part of the code will make sure that for the given logged in user only his or her beneficiary or target entity will be addded
            //to the request
            //If the logged in user is the request beneficiary then remove all other beneficiaries other than self
            if (permissionType.equals("RequestBeneficiary")) {
                List<Beneficiary>beneficiaries = reqObj.getBeneficiaries();
                if (beneficiaries != null) {
                    Iterator<Beneficiary> iterator = beneficiaries.iterator();
                    while (iterator.hasNext()) {
                        String beneficiaryKey = iterator.next().getBeneficiaryKey();
                        // Removal works on the copy returned by the repository.
                        if (!loginUserKey.equals(beneficiaryKey)) {
                            iterator.remove();
                        }
                    }
                } 
            } else if (permissionType.equals("TargetEntity")) {
                List<RequestEntity>entities = reqObj.getTargetEntities();
                if (entities != null) {
                    Iterator<RequestEntity> reqIterator = entities.iterator();
                    while (reqIterator.hasNext()) {
                        String entityKey = reqIterator.next().getEntityKey();
                        if (!loginUserKey.equals(entityKey)) {
                            reqIterator.remove();
                        }
                    }
                }
            } else if (permissionType.equals("DelegatedAdmin")) {
                filterBeneficiaries(loginUserKey, reqObj);
            }


            //Just get the size of template attributes so that actual methods will get called.
            reqObj.getTemplateAttributes().size();
            
            // Related objects are touched so they are loaded before the copy leaves this method.
            populateRequestDetails(reqObj);

            //Filter the child requests for the logged in user
            RequestUtil.filterChildRequestByLoggedInUser(reqObj, permissionType, loginUserKey);

            // The context records the request, the caller and the caller's role, and is encrypted
            // before being attached.
            OperationContext opContext = generateRequestContext(reqID, loginUserKey, permissionType);
            reqObj.setRequestContext(opContext);
            
            return reqObj;
        }
        
        String displayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
        Serializable[] params = {displayName, reqID};
        RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050075", params);
        throw new NoRequestPermissionException("IAM-2050075",LRB.DEFAULT.getString("IAM-2050075", params), params);
    }

    
    /**
     * Asks the plugin registry for the certification resolver by class name. A failure is logged
     * as a warning and null is returned, which loginUserPermissionsOnRequest treats as no
     * certification access.
     */
    public CertificationContextResolver getCertificationContextResolver() {
        CertificationContextResolver certResolver = null;
        
        try{
            certResolver = (CertificationContextResolver)(CertificationContextResolver)
                                           PluginFramework.getPluginRegistry().getPluginInstance(CertificationContextResolver.class.getName(),
                                                                                                 "oracle.iam.certification.plugins.CertificationContextResolverImpl");
            
        }catch(Exception e){
            RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050248", e.getMessage());
        }
        
        return certResolver;
    }        
    
    /**
     * If the caller may view the requester's requests, nothing is removed. Otherwise only
     * beneficiaries the caller may view are kept; when there are no beneficiaries, User target
     * entities the caller may not view are removed, and target entities of other types stay.
     */
    private void filterBeneficiaries(String loginUserKey, Request reqObj) {
        List<Beneficiary> benUserList = reqObj.getBeneficiaries();
        List<RequestEntity> tarEntities = reqObj.getTargetEntities();
        
        AuthorizationService authzService =
               (AuthorizationService)Platform.getService(AuthorizationService.class);
        String requesterKey = reqObj.getRequesterKey();

        //First check whether logged in user has the capability to view requester.
        //Top level check
        AuthorizationResult authzResult =
            authzService.hasAccess(loginUserKey, PolicyConstants.Resources.USER, requesterKey,
                                   PolicyConstants.UserActions.VIEW_REQUESTS);

        if ((authzResult != null) && authzResult.isAllowed()) {
            return;
        }
        //Only if top-level check fails go for further checks
        if ((benUserList != null) && (!benUserList.isEmpty())) {
            Iterator<Beneficiary> benUserIterator = benUserList.iterator();
            while (benUserIterator.hasNext()) {
                Beneficiary bUser = benUserIterator.next();
                 authzResult =
                     authzService.hasAccess(loginUserKey, PolicyConstants.Resources.USER,
                                            bUser.getBeneficiaryKey(), PolicyConstants.UserActions.VIEW_REQUESTS);
                
                // A null authorization result counts as denied and removes the entry.
                if ((authzResult != null) && authzResult.isAllowed()) {
                    continue;
                } else {
                    benUserIterator.remove();
                }
            }
        } else {
          if ((tarEntities != null) && (!tarEntities.isEmpty())) {
              Iterator<RequestEntity> targEntitiesIterator = tarEntities.iterator();
              while (targEntitiesIterator.hasNext()) {
                  RequestEntity rEntity = targEntitiesIterator.next();
                  if (rEntity.getRequestEntityType()== OIMType.User) {
                      authzResult =
                          authzService.hasAccess(loginUserKey, PolicyConstants.Resources.USER,
                                                 rEntity.getEntityKey(),
                                                 PolicyConstants.UserActions.VIEW_REQUESTS);

                      if ((authzResult != null) && authzResult.isAllowed()) {
                          continue;
                      } else {

                          targEntitiesIterator.remove();

                      }
                  }
              }
          }
        }
    }
    
    /**
     * Failures while building the context are logged as warnings and the request is left without
     * one.
     */
    public void setRequestContext(Request request, String permissionType) {
        String loginUserKey =
            (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        try {
        OperationContext opContext = generateRequestContext(request.getRequestID(), loginUserKey, permissionType);
        request.setRequestContext(opContext);
        } catch(Exception ex) {
        RequestLogger.LOGGER.log(Level.WARNING, "Error while generating RequestContext: ", ex);
        }
    }

	
	/**
	 * Maps the permission type text to a context role. Types not listed, such as "RequestAdmin",
	 * keep NO_ACCESS: an administrator's context therefore carries no role.
	 */
	private OperationContext generateRequestContext(String reqID, String loginUserKey,String  permissionType) throws RequestServiceException {
		
		PolicyConstants.OperationContextAppRoles contextRole = PolicyConstants.OperationContextAppRoles.NO_ACCESS;
		
		if(permissionType.equals("RequestApprover"))
			contextRole = PolicyConstants.OperationContextAppRoles.REQUEST_APPROVER;
		
		else if(permissionType.equals("DelegatedAdmin"))
			contextRole = PolicyConstants.OperationContextAppRoles.DELEGATED_ADMIN;
		
		else if(permissionType.equals("RequestCreator"))
			contextRole = PolicyConstants.OperationContextAppRoles.REQUEST_REQUESTOR;
		
		else if (permissionType.equals("RequestBeneficiary"))
			contextRole = PolicyConstants.OperationContextAppRoles.REQUEST_BENEFICIARY;
		
		else if (permissionType.equals("TargetEntity"))
			contextRole = PolicyConstants.OperationContextAppRoles.REQUEST_TARGETENTITY;
		
		else if (permissionType.equals("CertificatinoViewer"))
			contextRole = PolicyConstants.OperationContextAppRoles.REQUEST_CERTIFICATION_VIEWER;

		RequestContext context = new RequestContext();
		context.setLoginUserId(loginUserKey);
		context.setLoginUserRole(contextRole.toString());
		context.setRequestId(reqID);
		// The context is encrypted in place before being returned.
		RequestUtil.getInstance().encryptRequestContext(context);
		return context;
	}

	/**
	 * Like getBasicRequestDetails, but returns null for an unknown request, applies no
	 * delegated-administrator filtering and attaches no context; for parents viewed by a
	 * beneficiary, child requests naming any other beneficiary are dropped.
	 */
	public Request getRequestClone(String reqID)
			throws RequestServiceException, NoRequestPermissionException {

		String loginUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		
		RequestRepository requestRepository = RequestRepository.getInstance();		
		
		Request reqObj = requestRepository.getRequestCloneWithTxn(reqID);
		
		if(reqObj != null) {
		
			String permissionType = loginUserPermissionsOnRequest(reqObj);
			
			if(permissionType == null)  {
				
				String displayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
				Serializable[] params = { displayName, reqID };
				RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050075", params);
				throw new NoRequestPermissionException("IAM-2050075", LRB.DEFAULT.getString("IAM-2050075", params), params);
			}
			
			if(permissionType.equals("RequestBeneficiary")){
				List<Beneficiary> beneficiaries  = reqObj.getBeneficiaries();
				if(beneficiaries != null) {
					Iterator<Beneficiary> iterator = beneficiaries.iterator();
					while(iterator.hasNext()) {
						String beneficiaryKey = iterator.next().getBeneficiaryKey();
						if(!loginUserKey.equals(beneficiaryKey)) {
							iterator.remove();
						}
					}
				}
			}else if(permissionType.equals("TargetEntity")) {
				List<RequestEntity> entities  = reqObj.getTargetEntities();
				if(entities != null) {
					Iterator<RequestEntity> reqIterator = entities.iterator();
					while(reqIterator.hasNext()) {
						String entityKey = reqIterator.next().getEntityKey();
						if(!loginUserKey.equals(entityKey)) {
							reqIterator.remove();
						}
					}
				}
			}
						
			reqObj.getTemplateAttributes().size();
			
			populateRequestDetails(reqObj);
			
			// The parent reference is touched so it is loaded before the copy is returned.
			reqObj.getParentRequest();
			
			if(reqObj.isParent().equals("true")) {
				reqObj.getChildRequests();
				if(permissionType.equals("RequestBeneficiary")) {
		
					List<Request> childreqList = reqObj.getChildRequests();
					List<Request> removeChildReqList = new ArrayList<>();
					
					// A child is marked once per foreign beneficiary, so it may appear several
					// times in the removal list; removeAll drops it regardless.
					for(Request request: childreqList) {
						List<Beneficiary> beneficiaries  = request.getBeneficiaries();
						for(Beneficiary beneficiary : beneficiaries) {
							if(!beneficiary.getBeneficiaryKey().equals(loginUserKey)) {
								removeChildReqList.add(request);
							}
						}
					}					
					 childreqList.removeAll(removeChildReqList);
				}
			}
			
			return reqObj;
		}
		return null;
	}
	
	/**
	 * Returns a new empty dataset whatever the template name and entity type.
	 */
	public RequestDataSet getRestrictedDataSet(String templateName, String entityType) throws RequestServiceException {
		RequestDataSet dataSetObj = new RequestDataSet();
		return dataSetObj;
	}
	
	/**
	 * Reads every history row of the request through a query on its key; no ordering is requested,
	 * unlike getRequestStatusSummary.
	 */
	public List<RequestHistory> getHistory(String reqId) throws RequestServiceException {

		Session session = Platform.getToplinkSession();

		ExpressionBuilder builder = new ExpressionBuilder();
		RequestRepository requestRepository = RequestRepository.getInstance();

		Request req = requestRepository.getRequest(reqId);
		Expression where = builder.get("requestKey").equal(req.getRequestKey());

		ReadAllQuery requestsHistQuery = new ReadAllQuery(RequestHistory.class);
		requestsHistQuery.setSelectionCriteria(where);

		List<RequestHistory> reqHist = (List<RequestHistory>) session.executeQuery(requestsHistQuery);
		return reqHist;
	}
	
	/**
	 * Resolves the plugin for the reference's pre-population adapter and calls it with the request
	 * data; returns null when no plugin is found.
	 */
	private  Serializable getPrepoluatedValue(AttributeReference ref, RequestDataSet dataset, RequestData data) throws RequestServiceException {
		PrePopAdapter prePopAdapter = ref.getPrePopulationAdapter();
		
		PluginUtils pUtils = PluginUtils.getInstance();
		PrePopulationAdapter pluginAdapter = pUtils.getPrePopulateAdapterPlugin(prePopAdapter, dataset, ref.getName());
		
		Serializable value = null;
		
		if (pluginAdapter != null) {
			value = invokePrePopulateAdapterPlugin(pluginAdapter, data);
		}
		return value;
	}
	
	/**
	 * Adds one attribute for each top-level attribute reference whose adapter produces a value,
	 * typed from the reference and checked for validity and length. The new attributes are
	 * attached only after all have passed, so one invalid value throws before any are added;
	 * existing data are kept and the new ones appended.
	 */
	public  RequestEntity prePopulate(RequestEntity rEntity, RequestDataSet dataset,RequestData data) throws RequestServiceException {
		
		List<AttributeReference> attrRefs = dataset.getAttributeReference();
		String type = null;
		int length = 0;
		List<RequestEntityAttribute> attributes = new ArrayList<RequestEntityAttribute>();

		for (AttributeReference attrRef : attrRefs) {
			Serializable value = getPrepoluatedValue(attrRef,dataset,data);
			
			if(value != null) {
				type = attrRef.getType();
				length = attrRef.getLength().intValue();
				
				String name = attrRef.getName();
				RequestEntityAttribute.TYPE attrType = RequestEntityAttribute.TYPE.valueOf(type);
				RequestEntityAttribute attribute = new RequestEntityAttribute(name, value, attrType);
				isValidValue(attribute,length);
				attributes.add(attribute);
			}
		}//end for			
		
		List<RequestEntityAttribute> exList = rEntity.getEntityData();
		
		// An entity with no data gets the new list itself; otherwise the new attributes are
		// appended to the existing list.
		if(exList == null) { //RequestEntity does not have any prepopulated attrs
			rEntity.setEntityData(attributes);
		}else { //RequestEntity has prepopulated attrs
			exList.addAll(attributes);
		}
		return rEntity;
	}
	
	/**
	 * Beneficiary-entity counterpart with the same rules: only top-level references, all values
	 * checked before any are attached.
	 */
	public  RequestBeneficiaryEntity prePopulate(RequestBeneficiaryEntity rBEntity, RequestDataSet dataset,RequestData data) throws RequestServiceException {
		
		List<AttributeReference> attrRefs = dataset.getAttributeReference();
		String type = null;
		int length = 0;
		List<RequestBeneficiaryEntityAttribute> attributes = new ArrayList<RequestBeneficiaryEntityAttribute>();
		
		for (AttributeReference attrRef : attrRefs) {
		
			Serializable value = getPrepoluatedValue(attrRef,dataset,data);

			if(value != null) {
				
				type = attrRef.getType();
				length = attrRef.getLength().intValue();
				String name = attrRef.getName();
				RequestBeneficiaryEntityAttribute.TYPE attrType = RequestBeneficiaryEntityAttribute.TYPE.valueOf(type);
				RequestBeneficiaryEntityAttribute attribute = new RequestBeneficiaryEntityAttribute(name, value, attrType);
				isValidValue(attribute,length);
				attributes.add(attribute);
			} 
		}//end for	
		
		List<RequestBeneficiaryEntityAttribute> exList = rBEntity.getEntityData();
		
		if(exList == null) { //RequestBeneficiaryEntity does not have any prepopulated attrs
			rBEntity.setEntityData(attributes);
		}else { //RequestBeneficiaryEntity has prepopulated attrs
			exList.addAll(attributes);
		}
		return rBEntity;
	}
	
	
	/**
	 * Checks value validity first, then length; it either returns true or throws, so callers use
	 * it only for its exception.
	 */
	private boolean isValidValue(RequestEntityAttribute entityAttr,int length) throws RequestServiceException{
		
		String attribute = entityAttr.getName();
		if(!entityAttr.isValueValid())  {			
			Serializable[]  params = { attribute, entityAttr.getType() };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050062", params);
			throw new RequestServiceException("IAM-2050062", LRB.DEFAULT.getString("IAM-2050062", params), params);
		}else if(!entityAttr.isLengthValid(length)){
			Serializable[]  params = { attribute,length };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050099", params);
			throw new RequestServiceException("IAM-2050099", LRB.DEFAULT.getString("IAM-2050099", params), params);
		}
		return true;
	}
	
	/**
	 * Beneficiary variant with the same order; here the length parameter is passed as text.
	 */
	private boolean isValidValue(RequestBeneficiaryEntityAttribute entityAttr,int length) throws RequestServiceException{
		
		String attribute = entityAttr.getName();
		if(!entityAttr.isValueValid())  {			
			Serializable[]  params = { attribute, entityAttr.getType() };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050062", params);
			throw new RequestServiceException("IAM-2050062", LRB.DEFAULT.getString("IAM-2050062", params), params);
		}else if(!entityAttr.isLengthValid(length)){
			Serializable[]  params = { attribute,length+"" };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050099", params);
			throw new RequestServiceException("IAM-2050099", LRB.DEFAULT.getString("IAM-2050099", params), params);
		}
		return true;
	}
	
	
	/**
	 * Pre-populates one attribute, found by name either at top level or as a child of the named
	 * parent, first among attribute references and then, when no adapter was found, among plain
	 * dataset attributes. The value is checked for type and length but returned as produced by the
	 * adapter.
	 */
	public Serializable prePopulate(String attribute, String parentAttribute, RequestDataSet dataset, RequestData data) throws RequestServiceException {		
		
		List<AttributeReference> attrRefs = dataset.getAttributeReference();
		PrePopAdapter prePopAdapter = null;
		String type = null;
		int length = 0;
		
		attrScan:
		for (AttributeReference attrRef : attrRefs) {
			if(attribute.equals(attrRef.getName())) {
				prePopAdapter = attrRef.getPrePopulationAdapter();
				type = attrRef.getType();
				length = attrRef.getLength().intValue();
				break;
			}else if(parentAttribute != null && parentAttribute.equals(attrRef.getName())) {				
				List<AttributeReference> childAttrs = attrRef.getAttributeReference();
				for(AttributeReference childAttr : childAttrs) {
					if(attribute.equals(childAttr.getName())) {
						prePopAdapter = childAttr.getPrePopulationAdapter();
						type = childAttr.getType();
						length = childAttr.getLength().intValue();
						break attrScan;
					}
				}//child attr for
				// the scan stops at the parent attribute even when no child matches
				break;
			}
		}//parent attrs for
		// The dataset attributes are searched only when the references supplied no adapter, and a
		// match there replaces the type and length found earlier.
		if(prePopAdapter == null) {
			List<Attribute> attrs = dataset.getAttribute();
			datasetScan:
			for(Attribute attr: attrs){
				if(attribute.equals(attr.getName())) {
					prePopAdapter = attr.getPrePopulationAdapter();
					type = attr.getType();
					length = attr.getLength().intValue();
					break;
				}else if(parentAttribute != null && parentAttribute.equals(attr.getName())) {
					List<Attribute> childAttrs = attr.getAttribute();
					for(Attribute childAttr : childAttrs) {
						if(attribute.equals(childAttr.getName())) {
							prePopAdapter = childAttr.getPrePopulationAdapter();
							type = childAttr.getType();
							length = childAttr.getLength().intValue();
							break datasetScan;
						}
					}
					// the scan stops at the parent attribute even when no child matches
					break;
				}
			}
		}

		PluginUtils pUtils = PluginUtils.getInstance();
		PrePopulationAdapter pluginAdapter = pUtils.getPrePopulateAdapterPlugin(prePopAdapter, dataset, attribute);

		Serializable value = null;
	
		if (pluginAdapter != null) {
			value = invokePrePopulateAdapterPlugin(pluginAdapter, data);
		} else {
			RequestLogger.LOGGER.log(Level.FINEST, "IAM-2050026", attribute);
		}
		
		// Only a produced value is checked; null is returned unchecked.
		if(value != null) {
			RequestEntityAttribute.TYPE attrType = RequestEntityAttribute.TYPE.valueOf(type);			
			RequestEntityAttribute rEntAttribute= new RequestEntityAttribute(attribute,value,attrType);
			isValidValue(rEntAttribute,length);
		}		
		
		return value;
	}
	
	private Serializable invokePrePopulateAdapterPlugin(PrePopulationAdapter adapter, RequestData data) throws RequestServiceException {

		Serializable value = null;

		if (adapter != null) {
			value = adapter.prepopulate(data);
		}
		return value;
	}
	
	/**
	 * Public entry point that starts the dependency walk with an empty visited set.
	 */
	public String loginUserPermissionsOnRequest(Request reqObj) throws RequestServiceException {
		return loginUserPermissionsOnRequest(reqObj, new HashSet<Long>());
	}

	/**
	 * Returns the first permission the caller holds, checking in order: certification viewer,
	 * requester, User beneficiary, User target entity, administrator, delegated administrator over
	 * requester, beneficiaries or targets, assigned approver, and finally the same checks on the
	 * prerequisite and dependent requests. Returns null when none applies.
	 */
	private String loginUserPermissionsOnRequest(Request reqObj, Set<Long> visited) throws RequestServiceException {
		// Each request is examined once per walk: if A depends on B and B lists A as dependent,
		// reaching A again returns null rather than looping.
		if (!visited.add(reqObj.getRequestKey())) {
			return null;
		}
		
		String reqID = reqObj.getRequestID();		
			
		// Certification viewing is offered only inside a certification context and only when the
		// resolver plugin is available.
		if((ContextManager.getContextType() == ContextManager.ContextTypes.CERTIFICATION)) {
			
			CertificationContextResolver certificationResolver = getCertificationContextResolver();
			if (certificationResolver != null && certificationResolver.hasProvisionedByRequestViewAccess(reqID)) {
				return "CertificatinoViewer";
			}
		}
		
		String loginUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		String requesterKey = reqObj.getRequesterKey();

		if (requesterKey != null && loginUserKey.equals(requesterKey)) {
			return "RequestCreator";
		}
		
		List<Beneficiary> beneficiaries = reqObj.getBeneficiaries();
		for (Beneficiary ben : beneficiaries) {
			if (ben.getBeneficiaryType().equals("User") && ben.getBeneficiaryKey().equals(loginUserKey)) {
				return "RequestBeneficiary";
			}
		}
			
		RequestModel model = getRequestModel(reqObj.getRequestModelName());
		
		// Target entities can only identify the caller when the model's entity type is User.
		if(model.getEntityType().equalsIgnoreCase("User")) {
			List<RequestEntity> entities = reqObj.getTargetEntities();
			
			if(entities != null) {
				for(RequestEntity entity : entities) {
					if(entity.getEntityKey() != null && entity.getEntityKey().equals(loginUserKey) ) {
						return "TargetEntity";
					}
				}
			}
		}
		
		if ( isUserRequestAdmin()) {
			return "RequestAdmin";
		}

		try {
			// Delegated administration is only checked for requests that have a requester key.
			if (requesterKey != null) {
				AuthorizationService authzService = (AuthorizationService) Platform.getService(AuthorizationService.class);

				AuthorizationResult authzResult = authzService.hasAccess(loginUserKey, PolicyConstants.Resources.USER, requesterKey, PolicyConstants.UserActions.VIEW_REQUESTS);
				
				if (authzResult.isAllowed()) {
					return "DelegatedAdmin";
				}

				for (Beneficiary ben : beneficiaries) {
					if (ben.getBeneficiaryType().equals("User")) {
						authzResult = authzService.hasAccess(loginUserKey, PolicyConstants.Resources.USER, ben.getBeneficiaryKey(), PolicyConstants.UserActions.VIEW_REQUESTS);
						if (authzResult.isAllowed()) {
							return "DelegatedAdmin";
						}
					}
				}

				if(model.getEntityType().equalsIgnoreCase("User")) {
					List<RequestEntity> entities = reqObj.getTargetEntities();
					
					if(entities != null) {
						for(RequestEntity entity : entities) {
							authzResult = authzService.hasAccess(loginUserKey, PolicyConstants.Resources.USER, entity.getEntityKey(), PolicyConstants.UserActions.VIEW_REQUESTS);
							if (authzResult.isAllowed()) {
								return "DelegatedAdmin";
							}
						}
					}
				}
			}
		
			// Any assigned approval task counts here, not only pending ones.
			boolean hasApproverRole = hasApproverPermission(reqID, false);
			
			if (hasApproverRole) {
				return "RequestApprover";
			}
			
			String dependsOnRequestID = reqObj.getDependsOnRequestId();
			RequestRepository requestRepository = RequestRepository.getInstance();
			
			// A permission on the prerequisite request carries over to this one.
			if (dependsOnRequestID != null) {	
				Request dependsOnRequest = requestRepository.getRequest(dependsOnRequestID);
				String permissionOnDependsOnRequest = loginUserPermissionsOnRequest(dependsOnRequest, visited);
				if(permissionOnDependsOnRequest != null) {
					return permissionOnDependsOnRequest;
				}
			}
			
			List<Request> dependentRequests = requestRepository.getDependentRequests(reqObj.getRequestID());	
			if (dependentRequests != null && dependentRequests.size() > 0) {
				for(Request dependentRequest : dependentRequests) {
					String permissionOnDedpendentRequest = loginUserPermissionsOnRequest(dependentRequest, visited);
					if(permissionOnDedpendentRequest != null) {
						return permissionOnDedpendentRequest;
					}					
				}
			}				
		} catch (oracle.iam.platform.authopss.exception.AccessDeniedException e) {
			e.getMessage();
		}
		return null;
	}
	
	/**
	 * Asks the workflow service whether an approval task for the request is assigned to the
	 * caller; the flag is passed through, false from loginUserPermissionsOnRequest and true from
	 * authCheckForUpdatingReqData. Workflow errors are wrapped with the request ID.
	 */
	public boolean hasApproverPermission(String reqID, boolean onlyPendingTask) throws RequestServiceException {

		WorkflowService wkflwsrvc = (WorkflowService) Platform.getService(WorkflowService.class);
		
		try {
			return wkflwsrvc.isApprovalTaskAssigned(reqID, onlyPendingTask);
		} catch (IAMWorkflowException e) {
			Serializable[] params = { reqID, e.getMessage() };
			RequestLogger.LOGGER.log(Level.SEVERE,	"IAM-2050073", params);
			params = new Serializable[] { reqID, e.getLocalizedMessage() };
			RequestServiceException requestServiceException = new RequestServiceException("IAM-2050073", LRB.DEFAULT.getString("IAM-2050073", params), params, e);
			throw requestServiceException;
		}
	}
		
	/**
	 * Returns the child requests of a parent the caller may see, filtered to the caller's view; an
	 * unknown request ID and a missing permission raise different errors.
	 */
	public List<Request> getChildRequests(String reqId) throws RequestServiceException, NoRequestPermissionException {

		RequestRepository requestRepository = RequestRepository.getInstance();
		Request reqObj = requestRepository.getRequestCloneWithTxn(reqId);
		
		if (reqObj == null) {
			Serializable[] params = { reqId };
			RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050072", params);
			throw new RequestServiceException("IAM-2050072", LRB.DEFAULT.getString("IAM-2050072", params), params);
		}
		
		String permissionType = loginUserPermissionsOnRequest(reqObj);
			
		if(permissionType != null) {
			populateRequestDetails(reqObj);
	
			RequestUtil.filterChildRequestByLoggedInUser(reqObj, permissionType, (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
		
			List<Request> childRequests = reqObj.getChildRequests();
			// Each child's parent reference is touched so it is loaded before the list is
			// returned.
			for (Request childRequest : childRequests) {
				childRequest.getParentRequest();
			}
			return childRequests;
		}else {
			String loginUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());	
			String displayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
			Serializable[] params = { displayName, reqId };
			RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050075", params);
			throw new NoRequestPermissionException("IAM-2050075", LRB.DEFAULT.getString("IAM-2050075", params), params);
		}
	}


	
	/**
	 * Retrieves the requests that depend on the given request, if the login user may see it.
	 * @param reqId  Request Id 
	 * @return List of Dependent Requests
	 */
	public List<Request> getDependentRequests(String reqId) throws RequestServiceException, NoRequestPermissionException {
		// Returns the requests that depend on the given one, provided the caller has some
		// permission on it.
		RequestRepository requestRepository = RequestRepository.getInstance();
		Request reqObj = requestRepository.getRequestCloneWithTxn(reqId);
		// An unknown request is given an empty permission text instead of null, so the not-found
		// error below is raised rather than a permission error.
		String permissionType = reqObj == null ? "" : this.loginUserPermissionsOnRequest(reqObj);
		if ( permissionType != null) {
			if (reqObj == null) {
			      Serializable[] params = { reqId };
			      RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050072", params);
			      throw new RequestServiceException("IAM-2050072", LRB.DEFAULT.getString("IAM-2050072", params), params);
			}
			return requestRepository.getDependentRequests(reqId);
		} else {
			String loginUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()); 
			String displayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
			Serializable[] params = { displayName, reqId  };
			RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050075", params);
			throw new NoRequestPermissionException("IAM-2050075", LRB.DEFAULT.getString("IAM-2050075", params),params);
		}
	}
	
	// Touches the related objects of the request so that they get loaded.
	private void populateRequestDetails(Request reqObj) {
		// Both size and the loop exist only to force the approval data to load.
		List<ApprovalData> approvalDataList = reqObj.getApprovalData();
		reqObj.getApprovalData().size();
		if(approvalDataList!=null){
			for(ApprovalData approvaldata:approvalDataList){
			}
		}
		List<Beneficiary> beneficiaries = reqObj.getBeneficiaries(); 
		
		if ( beneficiaries != null ) {
			for( Beneficiary beneficiary : beneficiaries ){
				beneficiary.getRequest();
				List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
				
				if ( entities != null ) {
					for( RequestBeneficiaryEntity entity : entities){
						List<RequestBeneficiaryEntityAttribute> attrs = entity.getEntityData();
						if( attrs != null) {
							for (RequestBeneficiaryEntityAttribute  attr : attrs) {
								
								// Child attributes are touched with their back-references so the
								// whole attribute tree is loaded.
								List<RequestBeneficiaryEntityAttribute> childAttrs = attr.getChildAttributes();
								for (RequestBeneficiaryEntityAttribute childAttr : childAttrs) {
									childAttr.getEntity();
									childAttr.getParentAttribute();
								}
								attr.getParentAttribute();
								attr.getEntity();
							}
						}
					}
				}
			}
		
		}	
		reqObj.getChildRequests();
		List<RequestEntity> entities = reqObj.getTargetEntities();
		if ( entities != null ) {
			for( RequestEntity entity : entities){
				entity.getRequest();
				List<RequestEntityAttribute> attrs = entity.getEntityData();
				if( attrs != null) {
					for (RequestEntityAttribute  attr : attrs) {
						attr.getChildAttributes();
						attr.getParentAttribute();
						attr.getEntity();
						// Multi-valued values are loaded only for attributes flagged multi-valued.
						if(attr.isMultiValued()){
							attr.getValues();
						}
					
						
					}
				}
			}
		}
	
}


	

	/**
	 * Lists status changes newest first: each history row of the status-modification type with a
	 * status change becomes one summary with the new status and stage and the row's time. The
	 * request's creation date is used as the submission date on every entry.
	 */
	public RequestStatusSummary[] getRequestStatusSummary(String reqId)	throws RequestServiceException {
		   
		    Session session = Platform.getToplinkSession();
		    ExpressionBuilder request = new ExpressionBuilder();
		    RequestRepository requestRepository = RequestRepository.getInstance();
		    Request req=requestRepository.getRequest(reqId);
		    
		      Expression where = request.get("requestKey").equal(req.getRequestKey());
		      Expression newExpr = new ExpressionBuilder().get(
		        "modificationType").equal(RequestHistory.STATUS_MODIFICATION_TYPE);
		      where = where.and(newExpr);
		      
		      
		      ReadAllQuery requestsHistQuery = new ReadAllQuery(RequestHistory.class);          
		      requestsHistQuery.setSelectionCriteria(where);
		      requestsHistQuery.addDescendingOrdering("modifiedOn");
		      List<RequestHistory> reqHistList = (List<RequestHistory>)session.executeQuery(requestsHistQuery);
		     List<RequestStatusSummary> statusSummary = new ArrayList<RequestStatusSummary>();
		     for (RequestHistory reqH : reqHistList) {
		        RequestHistoryType histVo = reqH.getModificationsVo();
		        if (histVo.getStatusChange() != null)
		        {
		          StatusChange statusChnage = histVo.getStatusChange();
		          RequestStatusSummary summary =  new RequestStatusSummary();
		          summary.setStatus(statusChnage.getNewStatus());
		         
		          summary.setSubmittedOn(req.getCreationDate());
		          summary.setModifiedOn(reqH.getModifiedOn());
		          summary.setStage(statusChnage.getNewStage());
		          statusSummary.add(summary);
		          
		        
		        }
		      }
		      return  statusSummary.toArray(new RequestStatusSummary[statusSummary.size()]);
		    
	}

	
		/**
		 * Reads the request by its ID straight from the session, decrypts its masked values in
		 * place and returns its target entities.
		 */
		public List<RequestEntity> getRequestEntities(String reqID) throws RequestServiceException {
		    Session session = Platform.getToplinkSession();
		    ExpressionBuilder request = new ExpressionBuilder();

		   
		     Expression where = request.get("reqID").equal(reqID);
		     
		     Request reqObj = (BasicRequest)session.readObject(BasicRequest.class, where);
		     decryptRequestData(reqObj);

		     List<RequestEntity> entities = reqObj.getTargetEntities();
		     for (int i = 0; i < entities.size(); i++) {
		       RequestEntity ent = entities.get(i);
		       List<RequestEntityAttribute> entAttr = ent.getEntityData();
		       for (int j = 0; j < entAttr.size(); j++) {
		         RequestEntityAttribute attr = entAttr.get(j);
		        
		       }
		     }
		     return entities;
		     
	}

	
		/**
		 * Unmarshals a request history XML document into RequestHistoryType. DTD support and
		 * external entities are switched off on the StAX factory, so the text is parsed without
		 * resolving declarations or outside references. JAXB and stream errors are wrapped with
		 * their message.
		 */
		private RequestHistoryType getHistoryVo(String histXML) throws RequestServiceException {
		    try {
		      JAXBContext jaxbContext = JAXBContext.newInstance("oracle.iam.request.history.jaxb");
		      Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		      XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
		      xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		      xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		      XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(new StringReader(histXML));
		      JAXBElement jxbEleme = unmarshaller.unmarshal(xmlReader, RequestHistoryType.class);
		      RequestHistoryType history = (RequestHistoryType)jxbEleme.getValue();
		      return history;
		    }
		    catch (JAXBException | XMLStreamException e) {
		      Serializable[] params = { e.getMessage() };
		      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050071", params);
		      throw new RequestServiceException("IAM-2050071", LRB.DEFAULT.getString("IAM-2050071", params), params, e);
		    }
	}

		
		/**
		 * Withdraws a request: the caller must be its requester and its stage must allow
		 * withdrawal. A parent withdraws every child first, stopping at the first child failure;
		 * dependent requests follow, then workflow and orchestration are stopped, and the stage
		 * becomes Withdrawn, which updateRequestStageAndStatus then treats as final.
		 */
		public void withdrawRequest(String reqId) throws RequestServiceException, AccessDeniedException {
		    RequestRepository requestRepository = RequestRepository.getInstance();
		    Request request = requestRepository.getRequest(reqId);
		    try {

		    
		      checkIfOperationIsAllowed("withdraw", request);

		      
		      if (request.isParent().equalsIgnoreCase("true")) {
		        List<Request> childRequests;
		        try {
		          // Reading children needs view permission; a missing permission is turned into an
		          // access error.
		          childRequests = getChildRequests(reqId);
		        } catch (NoRequestPermissionException NRPE) {
		        	throw new AccessDeniedException(NRPE.getMessage(),NRPE);
		        }
		        String loginUserKey;
		        String loginUserDisplayName;
		        for (Request childRequest : childRequests) {
		          try {
		            // Each child goes through the full withdrawal, including its own permission
		            // and stage checks.
		            withdrawRequest(childRequest.getRequestID());
		          } catch (RequestServiceException RSE) {
		            loginUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		            loginUserDisplayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
		            
		            Serializable[] params = { loginUserDisplayName, "withdraw", reqId, 
		              childRequest.getRequestID(), 
		              childRequest.getRequestStatus() };
		            throw new RequestServiceException("IAM-2050224", 
		              LRB.DEFAULT.getString("IAM-2050224", 
		              params), params);
		          }
		        }
		      }
		     

		      // Dependents are withdrawn before this request's processes are stopped.
		      withdrawDependentRequests(reqId);
		      
		      stopRequestProcesses(request, "withdraw");
		      
		      updateRequestStageAndStatus(request.getRequestKey().longValue(), "Request Withdrawn");

		     
		    } catch (AccessDeniedException ADE) {
		      RequestLogger.LOGGER.log(Level.SEVERE, ADE.getMessage());
		      throw ADE;
		    } catch (RequestServiceException RSE) {
		      RequestLogger.LOGGER.log(Level.SEVERE, RSE.getMessage());
		      throw RSE;
		    }
	}

		

		/**
		 * Withdraws each request that depends on this one through the full public withdrawal,
		 * stopping at the first failure and reporting the dependent's ID and status.
		 */
		private void withdrawDependentRequests(String reqId) throws RequestServiceException {
		    RequestRepository requestRepository = RequestRepository.getInstance();

		    List<Request> dependentRequests = requestRepository.getDependentRequests(reqId);
		    if (dependentRequests.size() > 0) {
		      String loginUserKey;
		      String loginUserDisplayName;
		      for (Request dependentRequest : dependentRequests) {
		        try {
		          withdrawRequest(dependentRequest.getRequestID());
		        } catch (RequestServiceException RSE) {
		          loginUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		          loginUserDisplayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
		          
		          Serializable[] params = { loginUserDisplayName, "withdraw", reqId, 
		            dependentRequest.getRequestID(), 
		            dependentRequest.getRequestStatus() };
		          throw new RequestServiceException("IAM-2050600", 
		            LRB.DEFAULT.getString("IAM-2050224", params), 
		            params);
		        }
		        
		      }
		    }
	}

		
		/**
		 * Reports whether withdrawal would pass the permission and stage checks, without changing
		 * anything; any service exception from the check gives false.
		 */
		public boolean canUserWithdrawRequest(Request request)
				throws RequestServiceException, AccessDeniedException {
		    boolean canRequesterWithdraw = false;
		    try {
		      checkIfOperationIsAllowed("withdraw", request);
		      canRequesterWithdraw = true;
		    } catch (RequestServiceException RSE) {
		      canRequesterWithdraw = false;
		    }
		    return canRequesterWithdraw;
	}

		
		/**
		 * Closes a request with the same cascade as withdrawal, but only a request administrator
		 * may close; the stage becomes Closed and a fine-level message is logged.
		 */
		public void closeRequest(String reqId) throws RequestServiceException, AccessDeniedException {
		    RequestRepository requestRepository = RequestRepository.getInstance();
		    Request request = requestRepository.getRequest(reqId);
		    try {  
		      checkIfOperationIsAllowed("close", request);
		      		      
		      if (request.isParent().equalsIgnoreCase("true")) {
		        List<Request> childRequests = null;
		        try {
		          childRequests = getChildRequests(reqId);
		        } catch (NoRequestPermissionException NRPE) {
		        	throw new AccessDeniedException(NRPE.getMessage(),NRPE);
		        }
		        String loginUserKey;
		        for (Request childRequest : childRequests) {
		          try {
		            closeRequest(childRequest.getRequestID());
		          } catch (RequestServiceException RSE) {
		            loginUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		            // This message names the caller by key, where the withdrawal flow uses the
		            // display name.
		            Serializable[] params = { loginUserKey, "close", request.getRequestID(), 
		              childRequest.getRequestID(), 
		              childRequest.getRequestStatus() };
		            throw new RequestServiceException("IAM-2050224", 
		              LRB.DEFAULT.getString("IAM-2050224", 
		              params), params);
		          }
		        }
		      }
		      
		      closeDependentRequests(reqId);
		      
		      stopRequestProcesses(request, "close");
		      
		      updateRequestStageAndStatus(request.getRequestKey().longValue(), "Request Closed");

		      
		      Serializable[] params = { request.getRequestKey() };
		      RequestLogger.LOGGER.log(Level.FINE, "IAM-2050147", params);
		      

		    } catch (AccessDeniedException ADE) {
		      RequestLogger.LOGGER.log(Level.SEVERE, ADE.getMessage());
		      throw ADE;
		    } catch (RequestServiceException RSE) {
		      RequestLogger.LOGGER.log(Level.SEVERE, RSE.getMessage());
		      throw RSE;
		    }
	}


		

		/**
		 * Closes each dependent through the public closeRequest, so the administrator check and
		 * stage check apply to each dependent too.
		 */
		private void closeDependentRequests(String reqId) throws RequestServiceException {
		    RequestRepository requestRepository = RequestRepository.getInstance();

		    List<Request> dependentRequests = requestRepository.getDependentRequests(reqId);
		    if (dependentRequests.size() > 0) {
		      String loginUserKey;
		      String loginUserDisplayName;
		      for (Request dependentRequest : dependentRequests) {
		        try {
		          closeRequest(dependentRequest.getRequestID());
		        } catch (RequestServiceException RSE) {
		          loginUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		          loginUserDisplayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
		          
		          Serializable[] params = { loginUserDisplayName, "close", reqId, 
		            dependentRequest.getRequestID(), 
		            dependentRequest.getRequestStatus() };
		          
		          throw new RequestServiceException("IAM-2050600", 
		            LRB.DEFAULT.getString("IAM-2050224", params), 
		            params);
		        }
		      }
		    }
	}


		
		/**
		 * Reports whether closing would pass the permission and stage checks; any service
		 * exception from the check gives false.
		 */
		public boolean canUserCloseRequest(Request request)
				throws RequestServiceException, AccessDeniedException {
		    boolean canRequesterClose = false;
		    try {
		      checkIfOperationIsAllowed("close", request);
		      canRequesterClose = true;
		    } catch (RequestServiceException RSE) {
		      canRequesterClose = false;
		    }
		    return canRequesterClose;
	}

	/**
	 * Permission first: closing needs the administrator role, any other operation needs the caller
	 * to be the requester. Then the stage must allow withdrawal, and this same check governs
	 * closing. For a parent, every child not already in the target end status must pass the same
	 * checks.
	 */
	private void checkIfOperationIsAllowed(String operation, Request request)
			throws AccessDeniedException, RequestServiceException
		  {
		    String loginUserKey = (String)
		      ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		    
		    boolean hasPermissions = false;
		    if (operation.equalsIgnoreCase("close"))
		    {
		      if (isUserRequestAdmin()) {
		        hasPermissions = true;
		      }
		    }
		    
		    else if (loginUserKey.equals(request.getRequesterKey()))
		    {
		      hasPermissions = true;
		    }
		    if (!hasPermissions)
		    {
		      String displayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
		      Serializable[] params = { displayName, request.getRequestID() };
		      throw new AccessDeniedException("IAM-2050075", LRB.DEFAULT.getString("IAM-2050075", params), params);
		    }
		    
		    String reqStatus = request.getRequestStatus();
		    
		    // The stage rule is read from the cached stage list, for both operations.
		    if (!request.isRequestWithdrawAllowed(getRequestStages()))
		    {
		      String loginUserDisplayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
		      
		      Serializable[] params = { loginUserDisplayName, operation, request.getRequestID(), reqStatus };
		      
		      throw new RequestServiceException("IAM-2050084", 
		        LRB.DEFAULT.getString("IAM-2050084", params), params); }
		    
		    if (request.isParent().equalsIgnoreCase("true"))
		    {
		      List<Request> childRequests = null;
		      try
		      {
		        childRequests = getChildRequests(request.getRequestID());
		      } catch (NoRequestPermissionException NRPE) {
		    	  throw new AccessDeniedException(NRPE.getMessage(),NRPE);
		      }
		      
		      for (Request childRequest : childRequests)
		      {
		        // Children already closed, for close, or already withdrawn, for withdraw, are
		        // skipped; a withdrawn child does not block a close.
		        if ((operation.equalsIgnoreCase("close")) && (childRequest.getRequestStatus().equals("Request Closed")) || ((operation.equalsIgnoreCase("withdraw")) && (childRequest.getRequestStatus().equals("Request Withdrawn"))))
		        {

		          continue;
		        }
		        try {
		          if (operation.equalsIgnoreCase("close"))
		            checkIfOperationIsAllowed("close", childRequest);
		          else
		            checkIfOperationIsAllowed("withdraw", childRequest);
		        } catch (RequestServiceException RSE) {
		          String loginUserDisplayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
		          
		          Serializable[] params = { loginUserDisplayName, request.getRequestID(), operation, 
		            childRequest.getRequestID(), 
		            childRequest.getRequestStatus() };
		          throw new RequestServiceException("IAM-2050224", LRB.DEFAULT.getString("IAM-2050224", params), params);
		        }
		      }
		    }
	}
	
	/**
	 * Reads the stage list once and caches it in the static field for every later caller.
	 */
	private List<RequestStage> getRequestStages() throws RequestServiceException
	{
		if (null == requestStages) {
			requestStages = RequestRepository.getInstance().getRequestStages();
		}
	    return requestStages;
	}
	
	/**
	 * Builds the name-to-key map from the cached list on first use.
	 */
	private Map<String, Long> getRequestStagesMap() throws RequestServiceException {
		if (null == requestStagesMap) {
			requestStagesMap = new HashMap<String, Long>();
			List<RequestStage> requestStages = getRequestStages();
			for (RequestStage requestStage : requestStages) {
				requestStagesMap.put(requestStage.getStageName(), requestStage.getStageKey());
			}
		}
	    return requestStagesMap;
	}
  
	/**
	 * Asks whether the caller holds the system administrator role; failures are wrapped with the
	 * caller's key.
	 */
	private boolean isUserRequestAdmin() throws RequestServiceException {
		    boolean reqAdmin = false;
		    
		    
		    String loginUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		    try {
		      reqAdmin = AuthorizationServiceUtil.subjectHasSysAdminRole(loginUserKey);
		    } catch (Exception e) {
		      Serializable[] params = { loginUserKey, e.getMessage() };
		      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050074", params);
		      params = new Serializable[] { loginUserKey, e.getLocalizedMessage() };
		      RequestServiceException requestServiceException = new RequestServiceException("IAM-2050074", 
		        LRB.DEFAULT.getString("IAM-2050074", params), params, 
		        e);
		      throw requestServiceException;
		    }
		    
		    return reqAdmin;
	}
  
	/**
	 * Stops the request's workflow, withdrawing or closing it by operation, then cancels its
	 * orchestration process if the process is not cleaned up and is ACTIVE or RESTARTED. Any
	 * failure is wrapped under one code naming the request, without the cause attached.
	 */
	private void stopRequestProcesses(Request request, String operation)
			throws RequestServiceException
		  {
		    try
		    {
		      RequestRepository requestRepository = RequestRepository.getInstance();
		      
		      requestRepository.getPendingRequestWorkflowInstances(request.getRequestID());
		      WorkflowService wkflwService = (WorkflowService)Platform.getService(WorkflowService.class);
		      // Any operation other than withdraw closes the workflow.
		      if (operation.equals("withdraw"))
		      {
		        wkflwService.withdraw(request.getRequestID());
		      } else {
		        wkflwService.close(request.getRequestID());
		      }
		      long orchId = request.getOrchID();
		      OrchestrationEngine orchEng = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
		      
		      // Processes already cleaned up, or in other states, are left as they are.
		      if (!orchEng.isProcessCleanedUp(orchId)) {
		        ProcessState processState = orchEng.getProcessState(orchId);
		        OrchestrationEngine.ProcessStatus processStatus = processState.getProcessStatus();
		        if ((processStatus.equals(OrchestrationEngine.ProcessStatus.ACTIVE)) || (processStatus.equals(OrchestrationEngine.ProcessStatus.RESTARTED)))
		        {
		          orchEng.cancel(orchId, true, false);
		        }
		      }
		    }
		    catch (Exception e) {
		      Serializable[] params = { request.getRequestID(), e.getMessage() };
		      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050085", params);
		      params = new Serializable[] { request.getRequestID(), e.getLocalizedMessage() };
		      throw new RequestServiceException("IAM-2050085", LRB.DEFAULT.getString("IAM-2050085", params), params);
		    }
	}

  
	  /**
	   * Only the five SoD check attributes may be updated. Every other attribute is removed from
	   * the caller's own list with a warning, and the remainder is stored; when nothing remains,
	   * only an info message is logged.
	   */
	  public void updateRequestBeneficiaryData(long reqKey, List<RequestBeneficiaryEntityAttribute> attributes)
	    throws RequestServiceException
	  {

	    if ((attributes != null) && (attributes.size() != 0)) {
	      Set<String> sodAttributes = new HashSet<String>();
	      sodAttributes.add("SoDCheckStatus");
	      sodAttributes.add("SoDCheckTrackingID");
	      sodAttributes.add("SoDCheckResult");
	      sodAttributes.add("SoDCheckTimestamp");
	      sodAttributes.add("SoDCheckEntitlementViolation");


	      // Only the SoD check attributes may be updated; any other attribute is dropped.
	      Iterator<RequestBeneficiaryEntityAttribute> attributeIterator = attributes.iterator();
	      while (attributeIterator.hasNext()) {
	        RequestBeneficiaryEntityAttribute benfattribute = attributeIterator.next();
	        if (!sodAttributes.contains(benfattribute.getName())) {
	          attributeIterator.remove();

	          Serializable[] params = { benfattribute.getName() };
	          RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050215", params);
	        }
	      }


	      if ((attributes != null) && (attributes.size() != 0))
	      {
	        RequestRepository requestRepository = RequestRepository.getInstance();
	        requestRepository.updateRequestBeneficiaryData(reqKey, attributes);
	      } else {
	        RequestLogger.LOGGER.log(Level.INFO, "IAM-2050216");
	      }
	    } else {
	      RequestLogger.LOGGER.log(Level.INFO,"IAM-2050216");
	    }
	  }
	
	/**
	 * Without a requester the operation runs with the direct intent.
	 */
	public OperationResult doOperationInternal(RequestData requestData) throws OIMServiceException {
		      return doOperationInternal(null, requestData); 
	}



    /**
     * Runs an operation for internal callers, skipping authorization and override checks. A
     * requester key turns it into a request; without one it runs directly. Bulk data are rejected
     * after the standard validations.
     */
    public OperationResult doOperationInternal(String requesterKey, RequestData requestData) throws OIMServiceException {
        OIMService.Intent intent = OIMService.Intent.DIRECT;
        boolean isRequest = false;
        // A requester turns the operation into a request
        if (requesterKey != null) {
            intent = OIMService.Intent.REQUEST;
            isRequest = true;
        }
        Request request = new BasicRequest(requestData);
        RequestUtil.fillRequesterAndModelName(requesterKey, request);
        RequestModel model = getRequestModel(request.getRequestModelName());
        performValidations(requestData, request, model);
        performValidationsInternalAPI(requestData, intent);
        return triggerOperation(isRequest, model, request, requestData);
    }

    /**
     * Full submission pipeline: fill requester and model, validate, check additional data,
     * authorize the requester, decide between request and direct operation, then trigger.
     * Validation must come first because it stamps and prepares the entities that authorization
     * and orchestration read.
     */
    public OperationResult doOperation(RequestData requestData, OIMService.Intent intent) throws OIMServiceException {
        Request request = new BasicRequest(requestData);
        RequestUtil.fillRequesterAndModelName(request);
        RequestModel model = getRequestModel(request.getRequestModelName());
        performValidations(requestData, request, model);
        RequestValidationUtil.validateAdditionalRequestData(requestData);
        boolean isApprovalRequired = performAuthorizationChecks(requestData, request, model);
        boolean isRequest = performRequestOverrideChecks(requestData, intent, isApprovalRequired);
        OperationResult operationResult = triggerOperation(isRequest, model, request, requestData);
        return operationResult;
    }

    /**
     * Bulk data are rejected here; the intent is not consulted.
     */
    private void performValidationsInternalAPI(RequestData requestData, OIMService.Intent intent)
            throws RequestServiceException, OIMServiceException, UnSupportedOperationException {
        if (requestData.isBulkRequest()) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050241");
            RequestServiceException e = new RequestServiceException("IAM-2050241", LRB.DEFAULT.getString("IAM-2050241"),
                    null);
            e.setErrorMessage(LRB.DEFAULT.getString("IAM-2050241"));
            throw e;
        }
    }

    /**
     * Checks run in a fixed order: deprecated model; login required versus anonymous caller, both
     * ways; presence of targets; one operation and entity type across targets; execution date;
     * dataset rules; validator plugins. Entities are prepared for storage only after everything
     * passed; a validation failure first unlinks the data.
     */
    private void performValidations(RequestData requestData, Request request, RequestModel model)
            throws InvalidRequestDataException, InvalidRequestException, RequestServiceException {
        List<Beneficiary> beneficiaries = request.getBeneficiaries();
        List<RequestEntity> targetEntities = request.getTargetEntities();
        String modelName = model.getName();
        String requesterID = ContextManager.getOIMUser();
        if (model.isDeprecated()) {
            String[] params = {modelName};
            String errorCode = "IAM-2050244";
            RequestLogger.LOGGER.log(Level.SEVERE, errorCode, modelName);
            throw new RequestServiceException(errorCode, LRB.DEFAULT.getString(errorCode, params), params);
        }
        // A model that does not require login only accepts callers that are absent or anonymous; a
        // logged-in user is refused.
        if (!model.isLoginRequired() && requesterID != null && !requesterID.equals(ContextManager.ANONYMOUSUSER)) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050065", modelName);
            throw new RequestServiceException("IAM-2050065",
                    LRB.DEFAULT.getString("IAM-2050065", new Object[]{modelName}), new Serializable[]{modelName});
        }
        if (model.isLoginRequired() && (requesterID == null || requesterID.equals(ContextManager.ANONYMOUSUSER))) {
            Serializable[] params = {modelName};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050070", params);
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050069", params);
            RequestServiceException e = new RequestServiceException("IAM-2050069",
                    LRB.DEFAULT.getString("IAM-2050069", params), params);
            throw e;
        }
        // Read as: no targets and no beneficiaries, or a first beneficiary without an entity list.
        if (targetEntities == null && beneficiaries == null || beneficiaries != null && !beneficiaries.isEmpty()
                && beneficiaries.get(0) != null && beneficiaries.get(0).getTargetEntities() == null) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050042");
            InvalidRequestException e = new InvalidRequestException("IAM-2050042", LRB.DEFAULT.getString("IAM-2050042"),
                    null);
            throw e;
        }
        try {
            // All target entities must share one operation and one entity type
            if (targetEntities != null && targetEntities.size() > 0) {
                String operation = null;
                OIMType requestType = null;
                for (RequestEntity entity : targetEntities) {
                    if (operation == null) {
                        operation = entity.getOperation();
                        requestType = entity.getRequestEntityType();
                        continue;
                    }
                    if (operation.equals(entity.getOperation()) && requestType == entity.getRequestEntityType()) {
                        continue;
                    }
                    InvalidRequestDataException ex = new InvalidRequestDataException("IAM-2050245",
                            LRB.DEFAULT.getString("IAM-2050245"), null);
                    throw ex;
                }
            }
            validateRequestExecutionDate(requestData.getExecutionDate());
            validateAgainstDataSet(requestData, modelName);
            validateRequest(request, modelName);
            request.updateBeneficiaries();
            request.updateEntities();
            request.updateTemplateAttributes();
        } catch (InvalidRequestDataException irde) {
            removeEclipseLinkUpdations(requestData);
            throw irde;
        } catch (RequestServiceException rse) {
            removeEclipseLinkUpdations(requestData);
            throw rse;
        }
    }

    /**
     * Maps the requester's authorization outcome: approval needed gives true, direct allowed gives
     * false, and no access throws an error naming the requester.
     */
    private boolean performAuthorizationChecks(RequestData requestData, Request request, RequestModel model)
            throws OIMServiceException, UnSupportedOperationException {
        request.getBeneficiaries();
        AuthzResult authzResult = AuthzResult.DIRECT_ALLOWED;
        authzResult = performAuthzChecksForRequester(requestData, request.getRequesterKey(), model);
        boolean isRequest = false;
        if (authzResult.equals(AuthzResult.REQUEST_ALLOWED)) {
            isRequest = true;
        } else if (authzResult.equals(AuthzResult.NO_ACCESS)) {
            String displayName = RequestUtil.getInstance().getUserDisplayName(request.getRequesterKey());
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050141", displayName);
            OIMServiceException oimSrvcException = new OIMServiceException("IAM-2050141",
                    LRB.DEFAULT.getString("IAM-2050141", new Object[]{displayName}), new Serializable[]{displayName});
            throw oimSrvcException;
        }
        return isRequest;
    }

    /**
     * Decides whether the operation becomes a request. REQUEST intent always does. With DIRECT
     * intent, needing approval is refused. Otherwise, a future execution date, bulk data or a
     * required SoD check also turn it into a request, which DIRECT intent refuses; for example
     * DIRECT with tomorrow's date fails.
     */
    private boolean performRequestOverrideChecks(RequestData requestData, OIMService.Intent intent, boolean isRequest)
            throws OIMServiceException, UnSupportedOperationException {
        if (isRequest && intent.equals(OIMService.Intent.DIRECT)) {
            UnSupportedOperationException e = new UnSupportedOperationException("IAM-2050140",
                    LRB.DEFAULT.getString("IAM-2050140"), null);
            throw e;
        }
        if (!intent.equals(OIMService.Intent.REQUEST)) {
            // Future execution, bulk data or a required SoD check force a request
            if (!isRequest) {
                // A date in the past or equal to now does not force a request.
                if (requestData.getExecutionDate() != null && requestData.getExecutionDate().after(new Date())) {
                    isRequest = true;
                }
                if (requestData.isBulkRequest()) {
                    isRequest = true;
                }
                if (isSODCheckRequired(requestData)) {
                    isRequest = true;
                }
            }
            if (isRequest && intent.equals(OIMService.Intent.DIRECT)) {
                UnSupportedOperationException e = new UnSupportedOperationException("IAM-2050140",
                        LRB.DEFAULT.getString("IAM-2050140"), null);
                e.setErrorMessage(LRB.DEFAULT.getString("IAM-2050140"));
                throw e;
            }
        } else {
            isRequest = true;
        }
        return isRequest;
    }

    /**
     * Carries out the decision. Bulk data are stored as a parent and orchestrated asynchronously.
     * Otherwise the orchestration is built and validated, a plugin may turn a direct operation
     * into a request, requests and direct operations with extra data are stored, and the
     * orchestration starts at the preprocess stage: synchronously for direct, asynchronously for
     * requests. Failures unlink the data.
     */
    private OperationResult triggerOperation(boolean isRequest, RequestModel model, Request request,
            RequestData requestData) throws RequestServiceException, InvalidRequestException, BulkEntitiesAddException,
            BulkBeneficiariesAddException, InvalidRequestDataException, OIMServiceException {
        String requestId = null;
        boolean isAdditionalDataPresent = RequestUtil.isAdditionalDataPresent(requestData);
        // A direct operation with additional data or a justification is still recorded as a request
        boolean isDirectOperationRequest = !isRequest && (isAdditionalDataPresent
                || requestData.getJustification() != null && !"".equals(requestData.getJustification()));
        OperationResult operationResult = new OperationResult();
        String modelName = request.getRequestModelName();
        // whether the request context pushed below is still open: a refusal closes it
        boolean contextOpen = false;
        try {
            if (requestData.isBulkRequest()) {
                if (!model.isBulk()) {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050043", model.getName());
                    InvalidRequestException iRE = new InvalidRequestException("IAM-2050043",
                            LRB.DEFAULT.getString("IAM-2050043", new Object[]{model.getName()}),
                            new Serializable[]{model.getName()});
                    iRE.setErrorMessage(LRB.DEFAULT.getString("IAM-2050043", new Object[]{model.getName()}));
                    throw iRE;
                }
                // Heterogeneous bulk requests get an extra check on entitlement application
                // instances.
                if ("Heterogeneous Request".equals(model.getName())) {
                    validateHeterogeneousRequest(request);
                }
                requestId = submitBulkRequest(request, modelName);
                operationResult.setOperationStatus(OperationResult.OperationStatus.PENDING);
                operationResult.setRequestID(requestId);
                return operationResult;
            }
            Orchestration orchestration = createOrchestration(request, model, requestData.isBulkRequest());
            OrchestrationEngine orchestrationEngine = Platform.getService(OrchestrationEngine.class);
            // For requests, engine validation runs inside a request context.
            if (isRequest) {
                ContextManager.pushContext(String.valueOf(request.getRequestKey()), ContextManager.ContextTypes.REQUEST,
                        request.getRequestModelName());
                contextOpen = true;
            }
            try {
                orchestrationEngine.validate(orchestration);
            } catch (ValidationFailedException e) {
                Serializable[] params = {e.getMessage()};
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050150", params);
                throw new RequestServiceException(e);
            }
            if (!isRequest) {
                RequestOrchestration plugin = getOrchestrationPlugin(request, model);
                // A model plugin may turn a direct operation into a request after seeing the
                // parameters; a context is then pushed as for requests.
                boolean override = plugin != null && plugin.overrideDirectIntent(request, orchestration.getParameters());
                if (override) {
                    isRequest = true;
                    ContextManager.pushContext(String.valueOf(request.getRequestKey()),
                            ContextManager.ContextTypes.REQUEST, request.getRequestModelName());
                    contextOpen = true;
                } else if (isDirectOperationRequest) {
                    request.setIsDirectOperation(true);
                }
            }
            // Direct operations run synchronously; requests run asynchronously.
            orchestration.setSync(!isRequest);
            if (isRequest || isDirectOperationRequest) {
                // Drafts already have a key and go through the draft update path, keeping their
                // ID.
                if (request.getRequestKey() == null) {
                    request = createRequest(request, modelName);
                } else {
                    request = updateDraftRequestForSubmissionFlow(request.getRequestID(), request);
                }
                long reqKey = request.getRequestKey();
                if (!isDirectOperationRequest) {
                    RequestNotificationUtil.sendNotificationsForRequestCreation(request);
                    updateRequestStageAndStatus(reqKey, "Request Created");
                }
                requestId = request.getRequestID() != null ? request.getRequestID() : String.valueOf(reqKey);
            }
            // When isRequest is true, startOrchestrationFromPreProcess pops the context pushed
            // here and pushes its own. If it throws, contextOpen is still true and the finally
            // below pops that replacement; on success it pops the replacement itself, so the flag
            // is cleared.
            OrchestrationResult orchResult = startOrchestrationFromPreProcess(orchestration, request, isRequest);
            contextOpen = false;
            if (isRequest && requestId != null) {
                operationResult.setOperationStatus(OperationResult.OperationStatus.PENDING);
                operationResult.setRequestID(requestId);
                return operationResult;
            }
            // A direct result reports the engine's result as the entity ID, or null when there is
            // none.
            if (!isRequest && orchResult != null) {
                operationResult.setOperationStatus(OperationResult.OperationStatus.SUCCESSFUL);
                operationResult.setEntityId(orchResult.getResult() != null ? orchResult.getResult().toString() : null);
                operationResult.setOrchestrationResult(orchResult);
            }
            // Stored direct operations are completed right after their synchronous run.
            if (request.isDirectOperation()) {
                updateRequestStageAndStatus(request.getRequestKey().longValue(), "Request Completed");
            }
            return operationResult;
        } catch (RequestServiceException e) {
            removeEclipseLinkUpdations(requestData);
            throw e;
        } catch (InvalidRequestException e) {
            removeEclipseLinkUpdations(requestData);
            throw e;
        } catch (BulkEntitiesAddException e) {
            removeEclipseLinkUpdations(requestData);
            throw e;
        } catch (BulkBeneficiariesAddException e) {
            removeEclipseLinkUpdations(requestData);
            throw e;
        } catch (InvalidRequestDataException e) {
            removeEclipseLinkUpdations(requestData);
            throw e;
        } finally {
            if (contextOpen) {
                ContextManager.popContext();
            }
        }
    }

    /**
     * Delegates the entitlement application instance check to the provisioning helper.
     */
    private void validateHeterogeneousRequest(Request request) throws RequestServiceException {
        RequestProvHelper provHelper = RequestUtil.getProvHelper();
        provHelper.validateEntitlementAppInstances(request);
    }

    /**
     * Builds the orchestration from the model's plugin, or the default when the model declares
     * none.
     */
    private Orchestration createOrchestration(Request request, RequestModel model, boolean isBulk)
            throws RequestServiceException {
        Orchestration orchestration = null;
        orchestration = getOrchestrationFromPlugin(request, model);
        if (orchestration == null) {
            orchestration = prepareDefaultOrchestration(request, model, isBulk);
        }
        return orchestration;
    }

    /**
     * Starts the orchestration at the preprocess stage. For requests, the caller's context is
     * replaced by one carrying the stored request's data, since the key may have been assigned
     * after that context was pushed. Failures mirror initiateOrchestration and also set the error
     * message.
     */
    private OrchestrationResult startOrchestrationFromPreProcess(Orchestration orchestration, Request request,
            boolean isRequest) throws RequestServiceException {
        OrchestrationResult result = null;
        if (isRequest) {
            ContextManager.popContext();
            ContextManager.pushContext(String.valueOf(request.getRequestKey()), ContextManager.ContextTypes.REQUEST,
                    request.getRequestModelName());
            addRequestDataToContext(request);
        }
        OrchestrationEngine orchestrationEngine = Platform.getService(OrchestrationEngine.class);
        try {
            result = orchestrationEngine.orchestrate(orchestration, Stage.PREPROCESS, isRequest);
            if (isRequest) {
                // The process ID is stored both in the repository and on the object, so later
                // steps on this object, such as validateUpdatedRequestData, can find the process.
                RequestRepository.getInstance().updateRequestOrchID(request.getRequestKey(), result.getProcessId());
                request.setOrchID(result.getProcessId());
            }
            handleOrchResult(result, orchestrationEngine, isRequest, request);
        } catch (PreviewFailedException e) {
            Serializable[] params = {String.valueOf(request.getRequestID()), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050220", params);
            params = new Serializable[]{String.valueOf(request.getRequestID()), e.getLocalizedMessage()};
            RequestServiceException reqSrvcException = new RequestServiceException("IAM-2050220",
                    LRB.DEFAULT.getString("IAM-2050220", params), params, e);
            reqSrvcException.setErrorMessage(LRB.DEFAULT.getString("IAM-2050220", params));
            throw reqSrvcException;
        } catch (ValidationFailedException e) {
            RequestRepository.getInstance().updateRequestOrchID(request.getRequestKey(), e.getProcessID());
            updateRequestStageAndStatus(request.getRequestKey().longValue(), "Request Failed");
            Serializable[] params = {e.getProcessID(), request.getRequestID(), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050221", params);
            throw new RequestServiceException(e);
        } catch (AsyncEventException e) {
            RequestRepository.getInstance().updateRequestOrchID(request.getRequestKey(), e.getProcessId());
            updateRequestStageAndStatus(request.getRequestKey().longValue(), "Request Failed");
            Serializable[] params = {e.getProcessId(), request.getRequestID(), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050221", params);
            params = new Serializable[]{e.getProcessId(), request.getRequestID(), e.getLocalizedMessage()};
            RequestServiceException reqSrvcException = new RequestServiceException("IAM-2050221",
                    LRB.DEFAULT.getString("IAM-2050221", params), params, e);
            reqSrvcException.setErrorMessage(LRB.DEFAULT.getString("IAM-2050221", params));
            throw reqSrvcException;
        } catch (OrchestrationException e) {
            long orchId = e.getProcessID();
            RequestRepository.getInstance().updateRequestOrchID(request.getRequestKey(), orchId);
            updateRequestStageAndStatus(request.getRequestKey().longValue(), "Request Failed");
            Serializable[] params = {e.getProcessID(), request.getRequestID(), e.getMessage()};
            // No orchestration process was created
            if (orchId == 0L) {
                params = new Serializable[]{request.getRequestID(), e.getMessage()};
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050220", params);
                params = new Serializable[]{request.getRequestID(), e.getLocalizedMessage()};
                RequestServiceException reqSrvcException = new RequestServiceException("IAM-2050220",
                        LRB.DEFAULT.getString("IAM-2050220", params), params, e);
                reqSrvcException.setErrorMessage(LRB.DEFAULT.getString("IAM-2050220", params));
                throw reqSrvcException;
            }
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050221", params);
            params = new Serializable[]{e.getProcessID(), request.getRequestID(), e.getLocalizedMessage()};
            RequestServiceException reqSrvcException = new RequestServiceException("IAM-2050221",
                    LRB.DEFAULT.getString("IAM-2050221", params), params, e);
            reqSrvcException.setErrorMessage(LRB.DEFAULT.getString("IAM-2050221", params));
            throw reqSrvcException;
        }
        if (isRequest) {
            ContextManager.popContext();
        }
        return result;
    }

    /**
     * A FAILED process raises the engine's failure reason, unwrapped one level to its cause when
     * there is one. For a compensated direct operation on a user target, the first failed event
     * whose result is a Throwable is raised the same way; if none is found, nothing is thrown.
     */
    private void handleOrchResult(OrchestrationResult result, OrchestrationEngine orchestrationEngine,
            boolean isRequest, Request request) throws RequestServiceException {
        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
            String errorCode = "IAM-2050243";
            Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
            String[] params = {String.valueOf(result.getProcessId()), e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, errorCode, params);
            params = new String[]{String.valueOf(result.getProcessId()), e.getLocalizedMessage()};
            RequestServiceException exception = new RequestServiceException(errorCode,
                    LRB.DEFAULT.getString(errorCode, params), params, e.getCause() == null ? e : e.getCause());
            throw exception;
        }
        // For a compensated direct user operation, report the failure of the first failed event
        if (!isRequest && null != request.getTargetEntities() && !request.getTargetEntities().isEmpty()
                && request.getTargetEntities().get(0).getEntityType().equalsIgnoreCase("USER")
                && OrchestrationEngine.ProcessStatus.COMPENSATED == result.getProcessStatus()) {
            KernelObjFactory factory = KernelObjFactory.getInstance();
            OrchestrationDao orchDao = factory.getOrchestrationDao();
            Iterator<OrchEvent> eventList = orchDao.findAllEvents(result.getProcessId());
            while (eventList.hasNext()) {
                OrchEvent event = eventList.next();
                if (OrchestrationEngine.EventStatus.FAILED == OrchestrationEngine.EventStatus.valueOf(event.getStatus())
                        && event.getResult() != null) {
                    Throwable err = null;
                    try {
                        // Results that are not Throwables fail the cast, are logged as warnings
                        // and skipped.
                        err = (Throwable) event.getResult();
                    } catch (Exception exception) {
                        RequestLogger.LOGGER.log(Level.WARNING, exception.getMessage());
                    }
                    if (err != null) {
                        String errorCode = "IAM-2050243";
                        String[] params = {String.valueOf(result.getProcessId()), err.getMessage()};
                        RequestLogger.LOGGER.log(Level.SEVERE, errorCode, params);
                        params = new String[]{String.valueOf(result.getProcessId()), err.getLocalizedMessage()};
                        RequestServiceException exception = new RequestServiceException(errorCode,
                                LRB.DEFAULT.getString(errorCode, params), params,
                                err.getCause() == null ? err : err.getCause());
                        throw exception;
                    }
                }
            }
        }
    }

    /**
     * Pre-approval variant.
     */
    private AuthzResult performAuthzChecksForRequester(RequestData requestData, String requesterKey, RequestModel model)
            throws OIMServiceException {
        return performAuthzChecksForRequester(requestData, requesterKey, model, false);
    }


  /**
   * Authorization outcomes: allowed directly, allowed as a request needing approval, or refused.
   */
  public static enum AuthzResult { DIRECT_ALLOWED, REQUEST_ALLOWED, NO_ACCESS };
  /**
   * Resource models and a missing requester always give REQUEST_ALLOWED. User create and modify
   * check manager visibility, user access and attribute obligations. Other models check the
   * requester's relationship to the first beneficiary's entity, or access to the first target
   * entity. Bulk checks never set the approval flag, so bulk ends DIRECT_ALLOWED when allowed;
   * performRequestOverrideChecks turns bulk into a request anyway.
   */
  public AuthzResult performAuthzChecksForRequester(RequestData requestData, String requestFor, RequestModel reqModel, boolean isPostApprovalCheck ) throws OIMServiceException{    
    List<Beneficiary> beneficiaryList = requestData.getBeneficiaries();
    List<RequestEntity> targetEntities = requestData.getTargetEntities();
    RequestUtil requestUtil = RequestUtil.getInstance();
    PolicyConstants.Resources resourceType =  requestUtil.getAuthzResourceTypeForEntitytype(reqModel.getEntityType());
    PolicyConstants.Actions action = requestUtil.getAuthzAction(reqModel.getOperation() +" "+ reqModel.getEntityType());
    if(OIMType.Resource.getValue().equals(reqModel.getEntityType()))
    {
      return AuthzResult.REQUEST_ALLOWED;
    }     
    AuthorizationResult authzResult = null;
    boolean isRequest = false;
    AuthzResult result = null;   
    if(requestFor == null){
      return AuthzResult.REQUEST_ALLOWED;        
    }
    AuthorizationService authzService = (AuthorizationService)Platform.getService(AuthorizationService.class);    
    try{
      // User create/modify requests are checked against the manager, organizations and attribute obligations
      if (
          (reqModel.getEntityType().equals(OIMType.User.getValue()))&& 
          ( reqModel.getOperation().equals("MODIFY") ||
            reqModel.getOperation().equals("CREATE") || 
            reqModel.getOperation().equals("SELFMODIFY"))
          )  {       
        // User create and modify read only the first target entity for the manager, organizations
        // and attribute list.
        RequestDataSet dataset = RequestUtil.getRequestDataSet(targetEntities.get(0));
        Serializable managerKey = getManagerId(targetEntities,dataset);
        List<Serializable> organizationKeys = getOrganization(targetEntities,dataset);
        Map<String,Object> properties =  new HashMap<String,Object>(); 
          
        // The requester must be able to view the named manager, and the manager is passed as a
        // policy property.
        if(managerKey!=null){
          properties.put(PolicyConstants.ResourceSecurityAttributes.USER_MANAGEMENT_CHAIN.getId(),managerKey);
          AuthorizationResult authzResultForManager = authzService.hasAccess(requestFor, resourceType, managerKey.toString(),PolicyConstants.CommonActions.VIEW_SEARCH_ENTITY);
          if (authzResultForManager == null || !authzResultForManager.isAllowed()){
            return AuthzResult.NO_ACCESS;
          } 
        }
        if(organizationKeys != null && organizationKeys.size()>0){
          properties.put(PolicyConstants.ResourceSecurityAttributes.RESOURCE_USER_ORGANIZATIONS.getId(), organizationKeys);
        }
        
        AuthorizationResult authzResultForUserModify = null;  
        if(!requestData.isBulkRequest()){

          String userKey = targetEntities.get(0).getEntityKey();
          authzResultForUserModify = authzService.hasAccess(requestFor,resourceType,  userKey, action, properties);
        }
        else{

          List<String> userKeys = new ArrayList<String>();
          for(RequestEntity entity :  targetEntities){
            userKeys.add(entity.getEntityKey());
          }
          authzResultForUserModify = authzService.bulkHasAccess(requestFor,PolicyConstants.Resources.USER,userKeys, action, properties);
        }
        if(authzResultForUserModify == null || !authzResultForUserModify.isAllowed()){
          return  AuthzResult.NO_ACCESS;    
        }
        else{
          // Each supplied attribute must be allowed: with supplied A and B but only A allowed, B
          // remains and access is refused; the log message distinguishes create from modify.
          AttributeObligation attrObligation = (AttributeObligation)authzResultForUserModify.getObligation(PolicyConstants.Obligations.ATTRIBUTES_OBLIGATION.getId());
          if(attrObligation != null){
            List<String> attrsToBeChecked = new ArrayList<String>();
            Map<String,String> modelAttribute = new HashMap<String, String>();
            for(RequestEntityAttribute attr : targetEntities.get(0).getEntityData()){
              AttributeReference attributeRef = getAttributeReference (attr.getName(),dataset);
              if (attributeRef != null){
                attrsToBeChecked.add(attributeRef.getAttrRef());  
                modelAttribute.put(attributeRef.getAttrRef(),attributeRef.getName());
              }
            }
            List<String> allowedAttrs = attrObligation.getAllowedAttributes(null, attrsToBeChecked);
            attrsToBeChecked.removeAll(allowedAttrs); 
            if(attrsToBeChecked.size()> 0){
              List<String> attrsToBeThrown = new ArrayList<String>();
              for(String attr : attrsToBeChecked){
                attrsToBeThrown.add(modelAttribute.get(attr));
              }
              String displayName = RequestUtil.getInstance().getUserDisplayName(requestFor);
              Object[] params = {displayName, attrsToBeThrown };
              if(reqModel.isCreateRequest())
                RequestLogger.LOGGER.log(Level.SEVERE,"IAM-2050237", params);
              else
                RequestLogger.LOGGER.log(Level.SEVERE,"IAM-2050240", params);
              return  AuthzResult.NO_ACCESS; 
            }
          }
          isRequest = isApprovalRequired(authzResultForUserModify);
          if (isRequest) 
            return AuthzResult.REQUEST_ALLOWED; 
          else
            return AuthzResult.DIRECT_ALLOWED; 
        }
      }
      else{
        if(!requestData.isBulkRequest()){
          if(beneficiaryList!=null && beneficiaryList.size()>0){                      
            String benefKey = beneficiaryList.get(0).getBeneficiaryKey();
            RequestBeneficiaryEntity benefEntity = (RequestBeneficiaryEntity) (beneficiaryList.get(0).getTargetEntities().get(0));
            String targetkey = benefEntity.getEntityKey();
            String beneficiaryEntityType = benefEntity.getEntityType();
            String authzEntityKey = null;
            // After approval, entitlement revoke and modify use the entity subtype as the
            // authorization key.
            if(isPostApprovalCheck && benefEntity.getRequestEntityType().equals(OIMType.Entitlement)
                    && (benefEntity.getOperation().equals("REVOKE") || benefEntity.getOperation().equals("MODIFY")))        
              authzEntityKey = benefEntity.getEntitySubType();
            else
              authzEntityKey = requestUtil.getAuthorizationEntityKey(targetkey, benefEntity.getRequestEntityType(), benefEntity.getOperation());
            authzResult = authzService.hasAccessRelationship(requestFor, PolicyConstants.Resources.USER, benefKey, resourceType, authzEntityKey, action);
            // The denial reason is checked only before approval.
            if(!isPostApprovalCheck)
              RequestAuthorizationUtil.checkAuthorizationResultDenialReason(authzResult, requestFor, benefKey, targetkey, beneficiaryEntityType);
            if (authzResult == null || !authzResult.isAllowed())
              return AuthzResult.NO_ACCESS;
            else{
              if(!isPostApprovalCheck)
                updateEntitySubType(benefEntity, authzEntityKey);
              isRequest = isApprovalRequired(authzResult); 
            }            
          }
          else if(targetEntities!=null && targetEntities.size()>0){
            String targetkey = targetEntities.get(0).getEntityKey();
            if(targetkey==null){
              authzResult = authzService.hasAccess(requestFor, resourceType, action);              
            }
            else{
              authzResult = authzService.hasAccess(requestFor, resourceType,targetkey , action);        
            }
            if (authzResult == null || !authzResult.isAllowed())
              return AuthzResult.NO_ACCESS;
            else{
              isRequest = isApprovalRequired(authzResult); 
            }
          }
        }
        else{
          // Bulk checks return NO_ACCESS on refusal and otherwise leave the approval flag unset.
          if(beneficiaryList!=null && beneficiaryList.size()>0){            
            result =  performBulkHasAccessRelationChecks(beneficiaryList,requestFor);
            if(result.equals(AuthzResult.NO_ACCESS)){
              return result;
            }
          }
          if(targetEntities!=null && targetEntities.size()>0){
            result =  performBulkHasAccessChecks(targetEntities,requestFor, action);
            if(result.equals(AuthzResult.NO_ACCESS)){
              return result;
            }
          }
        }        
      }
    }catch (oracle.iam.platform.authopss.exception.AccessDeniedException e) {   
      String requestForDisplayName = RequestUtil.getInstance().getUserDisplayName(requestFor);
      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050141", requestFor);
      OIMServiceException oimSrvcException = new OIMServiceException( "IAM-2050141", 
                                                                  LRB.DEFAULT.getString("IAM-2050141", new Object[]{requestForDisplayName}), new Serializable[]{requestForDisplayName}, e); 
      // Authorization denials become a service error naming the requester.
      throw oimSrvcException;  }
    if (isRequest) 
      return AuthzResult.REQUEST_ALLOWED; 
    else
      return AuthzResult.DIRECT_ALLOWED;      
  }

  /**
   * Only entitlement revoke and modify have their subtype replaced by the authorization key.
   */
  private void updateEntitySubType(RequestBeneficiaryEntity beneficiaryEntity, String authzKey){
    if(beneficiaryEntity.getRequestEntityType().equals(OIMType.Entitlement)
            && (beneficiaryEntity.getOperation().equals("REVOKE") || beneficiaryEntity.getOperation().equals("MODIFY")))
      beneficiaryEntity.setEntitySubType(authzKey);
  }
  /**
   * Returns, as text, the first non-null value of an attribute that maps to the manager key, or
   * null.
   */
  private Serializable getManagerId(List<RequestEntity> targetEntities, RequestDataSet dataset){
    Serializable managerId = null;
    for(RequestEntityAttribute attribute : targetEntities.get(0).getEntityData()){
      AttributeReference attr = getAttributeReference(attribute.getName(),dataset);
      if(attr!=null && attr.getAttrRef().equalsIgnoreCase(UserManagerConstants.AttributeName.MANAGER_KEY.getId()) && attribute.getValue()!=null)
      {
        managerId = attribute.getValue().toString();
        break;
      }
    }
    return managerId;
  }
  
  /**
   * Finds the first attribute mapping to the user organization. Single-valued gives a list of zero
   * or one value; multi-valued returns the attribute's own values list; none gives null.
   */
  private List<Serializable> getOrganization(List<RequestEntity> targetEntities, RequestDataSet dataset){
    List<Serializable> userNames = null;
    for(RequestEntityAttribute attribute : targetEntities.get(0).getEntityData()){
      AttributeReference attr = getAttributeReference(attribute.getName(),dataset);
      if(attr!=null && attr.getAttrRef().equalsIgnoreCase(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()))
      {
        if(!attribute.isMultiValued()){
          userNames = new ArrayList<Serializable>() ;
          if(attribute.getValue() != null){
            userNames.add(attribute.getValue().toString());
          }
        }
        else{
          userNames=attribute.getValues();
        }
        break;
      }
    }
    return userNames;
  }
  
  /**
   * Entities come from the first beneficiary only and are checked against every beneficiary key,
   * grouped by entity type with the operation of the first entity of each type. One check runs per
   * type, in bulk when there is more than one user or entity. A null result is not treated as
   * refusal.
   */
  private AuthzResult performBulkHasAccessRelationChecks(List<Beneficiary> beneficiaryList, String requestFor) throws oracle.iam.platform.authopss.exception.AccessDeniedException, RequestServiceException{
    RequestUtil requestUtil = RequestUtil.getInstance();
    AuthorizationService authzService = (AuthorizationService)Platform.getService(AuthorizationService.class);
    AuthorizationResult authzResult = null;
    List<String> userKeys = new ArrayList<String>();
    for(Beneficiary beneficiary : beneficiaryList){
      userKeys.add(beneficiary.getBeneficiaryKey());
    }
    Map<OIMType, List<String>> authzResourceMap = new HashMap<OIMType, List<String>>();
    Map<OIMType, String> entityTypeOperationMap = new HashMap<OIMType, String>();
    for (RequestBeneficiaryEntity entity : beneficiaryList.get(0).getTargetEntities()) {
      if(!authzResourceMap.containsKey(entity.getRequestEntityType())){
        authzResourceMap.put(entity.getRequestEntityType(),new ArrayList<String>());
        authzResourceMap.get(entity.getRequestEntityType()).add(entity.getEntityKey());
        entityTypeOperationMap.put(entity.getRequestEntityType(),entity.getOperation());
      }
      else {
        authzResourceMap.get(entity.getRequestEntityType()).add(entity.getEntityKey());
      }      
    }
    Map<String,String> entityInstanceKeyMap = null;
    for(OIMType entityType : authzResourceMap.keySet()) {
      List<String> entityKeys = authzResourceMap.get(entityType);
      PolicyConstants.Resources resourceType =  requestUtil.getAuthzResourceTypeForEntitytype(entityType.getValue());
      String operation = entityTypeOperationMap.get(entityType);
      PolicyConstants.Actions action = requestUtil.getAuthzAction(operation + " " + entityType);
      if(userKeys.size() > 1 || entityKeys.size() > 1){
        List<String> authzEntityKeys = requestUtil.getAuthorizationEntityKeys(entityKeys, entityType, operation);
        entityInstanceKeyMap = RequestUtil.getEntityInstanceKeyMap(entityType, operation, entityKeys, authzEntityKeys);
        authzResult = authzService.bulkHasAccessRelationship(requestFor, PolicyConstants.Resources.USER, userKeys, resourceType, authzEntityKeys, action, false);
      }
      else{
        String authzEntityKey = requestUtil.getAuthorizationEntityKey(entityKeys.get(0), entityType, operation);
        entityInstanceKeyMap = getEntityInstanceKeyMap(entityType, operation, entityKeys, authzEntityKey);
        authzResult = authzService.hasAccessRelationship(requestFor, PolicyConstants.Resources.USER, userKeys.get(0), resourceType, authzEntityKey, action);
      }
      if(authzResult != null && !authzResult.isAllowed()){
        return AuthzResult.NO_ACCESS;
      }
    }
    updateEntitySubType(beneficiaryList, entityInstanceKeyMap);
    return AuthzResult.REQUEST_ALLOWED;
  }
  /**
   * Replaces the subtype of each beneficiary entity whose key appears in the map; null or empty
   * map does nothing.
   */
  private void updateEntitySubType(List<Beneficiary> beneficiaryList, Map<String,String> entityInstanceKeyMap){
    if(entityInstanceKeyMap == null || entityInstanceKeyMap.isEmpty()){
      return;
    }
    for (Beneficiary beneficiary : beneficiaryList) {
      for (RequestBeneficiaryEntity beneficiaryEntity : beneficiary.getTargetEntities()) {
         String authzEntityKey = entityInstanceKeyMap.get(beneficiaryEntity.getEntityKey());
         if(authzEntityKey !=null){
           updateEntitySubType(beneficiaryEntity, authzEntityKey);
         }
       }
    }    
  }
  
  /**
   * Produces a single-entry map only for entitlement revocation; other cases give null, so no
   * subtype is updated.
   */
  private Map<String,String> getEntityInstanceKeyMap(OIMType entityType,String operation, List<String> entityKeys, String authzEntityKey) {
    Map<String,String> entityInstanceKeyMap = null;
    if(operation.equals("REVOKE") && entityType.equals(OIMType.Entitlement)) {
      entityInstanceKeyMap = new HashMap<String, String>();
      entityInstanceKeyMap.put(entityKeys.get(0), authzEntityKey);
    }
    return entityInstanceKeyMap;
  }
  
  /**
   * Groups target entities by entity type and runs one access check per type, in bulk when a type
   * has more than one key; a null result is not treated as refusal.
   */
  private AuthzResult performBulkHasAccessChecks (List<RequestEntity> targetEntities,String requestFor, PolicyConstants.Actions action) throws oracle.iam.platform.authopss.exception.AccessDeniedException{
    Map<String,List<String>> authzResourceMap = new HashMap<String,List<String>>();
    RequestUtil requestUtil = RequestUtil.getInstance();
    AuthorizationService authzService = (AuthorizationService)Platform.getService(AuthorizationService.class);
    AuthorizationResult authzResult = null;
    for (RequestEntity entity : targetEntities) {
      if(!authzResourceMap.containsKey(entity.getEntityType())){
        authzResourceMap.put(entity.getEntityType(),new ArrayList<String>());
        authzResourceMap.get(entity.getEntityType()).add(entity.getEntityKey());
      }
      else {
        authzResourceMap.get(entity.getEntityType()).add(entity.getEntityKey());
      }      
    }
    for(String entityType : authzResourceMap.keySet()) {
      List<String> entityKeys = authzResourceMap.get(entityType);
      PolicyConstants.Resources resourceType =  requestUtil.getAuthzResourceTypeForEntitytype(entityType);
      if(entityKeys.size()>1){
        authzResult = authzService.bulkHasAccess(requestFor, resourceType, entityKeys, action);
      }
      else{
        authzResult = authzService.hasAccess(requestFor, resourceType, entityKeys.get(0), action);
      }
      if(authzResult != null && !authzResult.isAllowed()){
        return AuthzResult.NO_ACCESS;
      }
    }
    return AuthzResult.REQUEST_ALLOWED;
  }

  /**
   * Only create models are checked, and Resource models are skipped. The beneficiary key and first
   * entity key are required, and the beneficiary must be able to view that entity; a null result
   * counts as allowed. Only NO_ACCESS or DIRECT_ALLOWED are returned.
   */
  public AuthzResult performAuthzCheckForBeneficiary(Beneficiary beneficiary, RequestModel reqModel) throws OIMServiceException {   
    RequestUtil requestUtil = RequestUtil.getInstance();
    PolicyConstants.Resources resourceType =  requestUtil.getAuthzResourceTypeForEntitytype(reqModel.getEntityType());

    if(!reqModel.isCreateRequest()) {
      return AuthzResult.DIRECT_ALLOWED;
    }

    if(reqModel != null && "Resource".equals(reqModel.getEntityType())) {
      return AuthzResult.DIRECT_ALLOWED;  
    }

    if(beneficiary.getBeneficiaryKey() == null) {
      RequestLogger.LOGGER.log(Level.SEVERE,"IAM-2050145");
      OIMServiceException oimSrvcException = new OIMServiceException("IAM-2050145",LRB.DEFAULT.getString("IAM-2050145"), null);
      throw oimSrvcException;
    } else if(beneficiary.getTargetEntities()!=null && beneficiary.getTargetEntities().get(0).getEntityKey() == null) {
      String beneficiaryDisplayName = RequestUtil.getInstance().getUserDisplayName(beneficiary.getBeneficiaryKey());
      Serializable[] args = {beneficiaryDisplayName};
      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050146", args);
      OIMServiceException oimSrvcException = new OIMServiceException("IAM-2050146", LRB.DEFAULT.getString("IAM-2050146", args), args);
      throw oimSrvcException;
    }

    AuthorizationService authzService = (AuthorizationService)Platform.getService(AuthorizationService.class);


    try{  
      AuthorizationResult authzResult = null;
      authzResult = authzService.hasAccess(beneficiary.getBeneficiaryKey(), resourceType,
                                           beneficiary.getTargetEntities().get(0).getEntityKey(),
                                           PolicyConstants.CommonActions.VIEW_SEARCH_ENTITY);
      if (authzResult != null && !authzResult.isAllowed()){
        return AuthzResult.NO_ACCESS;      
      }
    }catch (oracle.iam.platform.authopss.exception.AccessDeniedException e) {
      Serializable[] args = { beneficiary.getBeneficiaryKey(), beneficiary.getTargetEntities().get(0).getEntityType(), beneficiary.getTargetEntities().get(0).getEntityKey() };
      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050144", args);
      OIMServiceException oimSrvcException =
        new OIMServiceException( "IAM-2050144",
                                 LRB.DEFAULT.getString("IAM-2050144", args), args, e); 
      throw oimSrvcException;
    }
    return AuthzResult.DIRECT_ALLOWED;
  }

  /**
   * Approval is needed only when the result carries an approval obligation that says so.
   */
  private boolean isApprovalRequired(AuthorizationResult authZResult) {
    if (authZResult != null && authZResult.hasObligations()) {
      ApprovalObligation approvalObligation =
        (ApprovalObligation)authZResult.getObligation(PolicyConstants.Obligations.APPROVAL_REQUIRED.getId());
      return approvalObligation == null ? false : approvalObligation.approvalRequired();
    }
      return false;
  }


    /**
     * Return true if any SOD check obligation plugin requires an SOD check
     * for the given request data.
     */
    private boolean isSODCheckRequired(RequestData requestData) throws OIMServiceException {
        boolean isSODRequired = false;
        try {
            PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
            List<Plugin>   plugins        = pluginRegistry.getPlugins(SODCheckObligation.class.getName());
            // Plugins are asked in registry order and the first one requiring a check ends the
            // loop.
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
        // Updates data of a stored request: validate inputs, optionally check approver rights and
        // stage, check additional data, validate the new data and update the orchestration, merge
        // unchanged attributes for non-bulk requests, then persist. The clone is read before input
        // validation.
        RequestRepository requestRepository = RequestRepository.getInstance();
        //Create a clone of the Request with transient transaction for invoking the update Data validator plugins
        Request request = requestRepository.getRequestCloneWithTxn(reqId);
        //Validate the Input parameters
        validateInputParameters(reqId, beneficiaryEntities, entities);
        if (isAuthorizationRequired) {
            authCheckForUpdatingReqData(reqId);
        }
        validateAdditionalDataToBeUpdated(beneficiaryEntities, entities, additionalAttributes);
        if (additionalAttributes != null && !additionalAttributes.isEmpty()) {
            requestRepository.updateRequestAdditonalAttributes(request, additionalAttributes);
        }
        // Bulk requests skip the merge below and the orchestration update.
        boolean isBulk = isBulkRequest(request);
        /*
         * Validate the given data and update the orchestration
         */
        validateUpdatedRequestData(reqId, request, beneficiaryEntities, entities, isBulk);


        // The update list is completed with stored attributes it does not name: stored A and B
        // with an update naming B gives A appended, so B's new value and A's old value are stored.
        // Names match ignoring case, and the caller's list is changed.
        if (!isBulk) {
            /*
             * Add the existing attributes of the request that are not part of
             * the updated data.
             */
            if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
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
                        benEntityData.add(reqbeattr);
                    }
                }

            } else {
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
            requestRepository.updateBeneficiaryData(reqId, beneficiaryEntities);
        } else {
            requestRepository.updateEntityData(reqId, entities);
        }
        if (additionalAttributes != null && !additionalAttributes.isEmpty()) {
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
        // Additional data must belong to the target or beneficiary entities, and additional
        // request attributes are checked on their own.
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
     * The caller must hold a pending approval task, and the request must be in one of three
     * approval or information stages, compared ignoring case.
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
            // Attribute checks throw directly here instead of collecting errors.
            validateBeneficiaryEntities(beneficiaryEntities, isBulk);
        } else {
            validateTargetEntities(entities, isBulk);
        }
        Orchestration orchestration = null;
        try {
            //Set the request in the context
            ContextManager.pushContext(String.valueOf(request.getRequestKey()), ContextManager.ContextTypes.REQUEST,
                    request.getRequestModelName());
            // The flag marks the context as an approver update while plugins and orchestration
            // handlers run; the finally block clears it.
            ContextManager.setValue("isApproverUpdate", new ContextAwareString("true"));
            invokeRequestDataValidatorPlugins(request, beneficiaryEntities, entities);
            // Bulk requests stop after plugin validation; the finally block still clears the flag
            // and pops the context.
            if (isBulk) {
                return;
            }
            long orchProcessId = request.getOrchID();
            OrchestrationEngine orchEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
            if (orchProcessId != 0) {
                // The stored process's orchestration is updated in place: parameters are
                // snapshotted, updated, validated, stored, passed to the post-submission handler
                // and copied back to the request.
                orchestration = (Orchestration)orchEngine.getOrchestration(orchProcessId);
                //Set the existing orchestration parameters to the orchestration.
                setExistingOrchestrationParameters(orchestration);
                //Update the orch parameters
                updateOrchestrationParameters(request, orchestration.getParameters(), beneficiaryEntities);
                OrchestrationEngine orchestrationEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
                //Validate the orchestration to see if the parameters are compatible or not.
                orchestrationEngine.validate(orchestration);
                orchestrationEngine.updateOrchestration(request.getOrchID(), orchestration);
                //Customer handler to apply any updated business logic.
                processPostSubmissionHandlerEvent(request, orchestration);
                updateRequestWithOrchestrationParameters(request, orchestration);
            } else {
                //Create and validate the orchestration as request is updated.
                createAndValidateOrchestration(request, isBulk);
            }
        } catch (ValidationFailedException e) {
            Serializable[] params = new Serializable[]{e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050150", params);
            throw new RequestServiceException(e);
        } finally {
            //Reset the orchestration params set for validation
            if (orchestration != null) {
                // The snapshot is removed whether or not the update succeeded.
                unsetExistingOrchestrationParameters(orchestration);
            }
            ContextManager.setValue("isApproverUpdate", null, true);
            ContextManager.popContext();
        }
    }

    
    /**
     * Builds, validates and starts an orchestration as a request.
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
        // Only a model plugin can copy parameters back onto the request; without one nothing
        // changes.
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
        // Removes the snapshot made by setExistingOrchestrationParameters.
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        interEventData.remove("ExistingOrchestrationParameters");
    }

    /**
     * Keep a copy of the current orchestration parameters
     * in the inter event data of the orchestration.
     */
    private void setExistingOrchestrationParameters(Orchestration orchestration) {
        // The snapshot is a new map so it keeps the pre-update values while the live parameters
        // are changed; values themselves are shared.
        HashMap<String, Serializable> existingOrchestrationParameters = new HashMap<String, Serializable>();
        existingOrchestrationParameters.putAll(orchestration.getParameters());
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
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
        // Each updated entity is merged by the repository into the matching stored entities, and
        // each merged result is validated by the dataset plugins.
        RequestRepository repository = RequestRepository.getInstance();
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
        // The request ID must be non-empty, and exactly one of the two entity lists must be given:
        // both or neither are refused.
        if (reqId == null || reqId.length() == 0) {
            Serializable[] params = new Serializable[]{reqId};
            RequestServiceException e = new RequestServiceException(new IllegalArgumentException(LRB.DEFAULT.getString("IAM-2050120", params)));
            e.setErrorCode("IAM-2050120");
            e.setErrorData(params);
            throw e;
        }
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
        // Repository dataset lookup for a beneficiary entity.
        return RequestRepository.getInstance().getRequestDataSet(entity);
    }

    /**
     * Get the request data set for given target entity
     */
    RequestDataSet getRequestDataSet(RequestEntity entity) throws RequestServiceException {
        // Repository dataset lookup for a target entity.
        return RequestRepository.getInstance().getRequestDataSet(entity);
    }


     /**
      * Runs the model's post-submission data action handler, if declared and loaded, with request
      * data whose target entities are rebuilt from the orchestration parameters per entity key.
      * Plugin errors become EventFailedException.
      */
     public void processPostSubmissionHandlerEvent(Request request, Orchestration orchestration)
     throws EventFailedException, RequestServiceException  {
          String modelName;
          RequestModel model;
          PostSubmission postSubmission;
          DataActionHandler dataActionHandler;
          RequestDataActionHandler dataActionHandlerPlugin;
          try {
               RequestRepository instance = RequestRepository.getInstance();
               modelName = request.getRequestModelName();
               model = instance.getRequestModel(modelName);
               postSubmission  = model.getPostSubmission();
               if (postSubmission != null) {
                    dataActionHandler  = model.getPostSubmission().getDataActionHandler();
                    if (dataActionHandler != null) {
                         String pluginName = dataActionHandler.getClassname();
                         PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
                         dataActionHandlerPlugin  = (RequestDataActionHandler) pluginRegistry.getPluginInstance(
                              RequestDataActionHandler.class.getName(), pluginName);
                         if (dataActionHandlerPlugin != null) {
                              RequestData requestData =
                                   new RequestData(
                                        request.getRequestTemplateName(),
                                        request.getJustification(),
                                        request.getExecutionDate(),
                                        request.getBeneficiaries(),
                                        request.getTargetEntities());
                              List<RequestEntity> updatedTargetEntities = new ArrayList<RequestEntity>(request.getTargetEntities().size());
                              for (RequestEntity entity : request.getTargetEntities()) {
                                   Set<String> keys = new HashSet<String>();
                                   keys.add(entity.getEntityKey());
                                   updatedTargetEntities.addAll(
                                        Utils.prepareRequestEntity(keys, orchestration.getParameters(), modelName, false));
                              }
                              requestData.setTargetEntities(updatedTargetEntities);
                              dataActionHandlerPlugin.execute(request.getRequestID(), requestData);
                         }
                    }
               }
          } catch (PluginException pe) {
            throw new EventFailedException("Failed while validating requester data");
          } catch (RequestServiceException RSE) {
               throw RSE;
          }
     }

     // Bulk user modify requests must carry entity data
     private void validateAttrsForUserModify(RequestModel model, List<RequestEntity> targetEntities,
                                                boolean isBulkRequest) throws InvalidRequestDataException {

		// Only the first entity is inspected, and only for bulk user modify.
		if (isBulkRequest && model.getEntityType().equals(OIMType.User.getValue()) && model.getOperation().equals("MODIFY")) {
            RequestEntity entity = targetEntities.get(0);
            if (entity != null && entity.getEntityData().size() == 0) {
                 RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050247");
                 throw new InvalidRequestDataException("IAM-2050247",
                                                          LRB.DEFAULT.getString("IAM-2050247"),
                                                          null);
            }
		}
     }

     /**
      * Saves a draft without validation, encryption, history or orchestration. Requester, model
      * and sensitive data removal are best effort, failures only warned. Bulk drafts need a bulk
      * model when one is known. The draft stage and status are set from the cached stage map, and
      * the caller's data are unlinked in every case.
      */
     public String saveDraftRequest(RequestData requestData) throws
     RequestServiceException {

          RequestLogger.LOGGER.log(Level.FINE, "Creating draft request. ");
          String requestId = null;
          try {
            Request request = new BasicRequest(requestData);

            try {
                RequestUtil.fillRequesterAndModelName(request);
            } catch (Exception e) {
                RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {""}), "");
            }

            RequestModel model = null;
            if (request.getRequestModelName()!=null) {
               model = getRequestModel(request.getRequestModelName());
                    
            } else {
                RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {""}), "");
            }

            // Generate request id
            String reqId = generateRequestID(requestData);
            if (reqId != null) {
                request.setRequestID(reqId);
            }
            request.setBeneficiaryType("User");

            // Remove sensitive request data before saving the draft
            try {
                RequestUtil.removeSensitiveRequestData(request);
            } catch (Exception e) {
                RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254",
                                new Object[] {""}), "");            
            }
            request.updateBeneficiaries();
            request.updateEntities();
            request.updateTemplateAttributes();

            if (requestData.isBulkRequest()){ 
                 if ((model!=null && !model.isBulk())) {
                     RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050043", model.getName());
                     InvalidRequestException iRE = 
                                                      new InvalidRequestException("IAM-2050043", 
                                                              LRB.DEFAULT.getString("IAM-2050043", new Object[] {model.getName()}), 
                                                              new Serializable[] {model.getName()});
                     iRE.setErrorMessage(LRB.DEFAULT.getString("IAM-2050043", new Object[] {model.getName()}));
                     throw new RequestServiceException(iRE);
                 }
                 request.setIsParent("true");
            }

            try {
                copyDefaultMLSValues(request);
            } catch (Exception e) {
                RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {""}), "");                                         
            }
            // The draft stage key comes from the cached map; a missing stage gives null.
            request.setRequestStage(getRequestStagesMap().get("Request Draft Created"));
            request.setRequestStatus("Request Draft Created");

            // Save request
            RequestRepository reqRepos = RequestRepository.getInstance();
            Request clonedRequest = reqRepos.createRequest(request);
            requestId = clonedRequest.getRequestID() != null ? clonedRequest.getRequestID() :
                        String.valueOf(clonedRequest.getRequestKey());
          } finally {
            // Clear EclipseLink change tracking left on the request data
            removeEclipseLinkUpdations(requestData);
          }

          RequestLogger.LOGGER.log(Level.FINE, "Draft request created with id " + requestId);
          return requestId;
     }

     /**
      * A draft can be deleted only while in the draft stage and only by a caller the draft
      * permission check allows for the requester.
      */
     public void deleteDraftRequest(String requestId) throws
     RequestServiceException {

          RequestLogger.LOGGER.log(Level.FINE, "Deleting draft request with id " + requestId);

          RequestRepository requestRepository = RequestRepository.getInstance();
          Request request = requestRepository.getRequest(requestId);

          // Check if request is in request draft order creation stage
          if (!request.isRequestInStage("Request Draft Created", getRequestStages())) {
               RequestLogger.LOGGER.log(Level.SEVERE,
                                        LRB.DEFAULT.getString("IAM-2050251", new Object[] {requestId}), requestId);
               throw new RequestServiceException("IAM-2050251", LRB.DEFAULT.getString("IAM-2050251",
                                                                                          new Object[] {requestId}),
                                                 new Serializable[] {requestId});
          }

          // Check if requester has permission to delete the draft request
          if (!RequestAuthorizationUtil.hasPermissionForOperationDraftRequest(request.getRequesterKey(),
                                                                              RequestAuthorizationUtil.DRAFT_REQUEST_OPERATION.DELETE)) {
               String userId = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
               RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050252",
                                        new Serializable[] {userId, requestId});
               throw new RequestServiceException("IAM-2050252", LRB.DEFAULT.getString("IAM-2050252",
                                                                                          new Serializable[] {userId,
                                                                                                              requestId}),
                                                 new Serializable[] {userId, requestId});
          }

          requestRepository.deleteDraftRequest(requestId);

     }

     /**
      * Rewrites a draft after the stage and update permission checks. The stored creation date is
      * kept, except on submission, where it becomes now. Outside submission, sensitive data are
      * removed; on submission, top-level data are encrypted, and after saving the returned copy is
      * restored, decrypted and recorded in history.
      */
     public Request updateDraftRequest(String requestId,
                                       RequestData requestData, Boolean draftRequestSubmissionFlow) throws RequestServiceException {

          RequestLogger.LOGGER.log(Level.FINE, "Updating draft request with id " + requestId);

          RequestRepository requestRepository = RequestRepository.getInstance();
          Request request = requestRepository.getRequestClone(requestId);


          // Check if request is in request draft order creation stage
          if (!request.isRequestInStage("Request Draft Created", getRequestStages())) {
               RequestLogger.LOGGER.log(Level.SEVERE,
                                        LRB.DEFAULT.getString("IAM-2050253", new Object[] {requestId}), requestId);
               throw new RequestServiceException("IAM-2050253", LRB.DEFAULT.getString("IAM-2050253",
                                                                                          new Object[] {requestId}),
                                                 new Serializable[] {requestId});
          }

          // Check if requester has permission to update the draft request
          if (!RequestAuthorizationUtil.hasPermissionForOperationDraftRequest(request.getRequesterKey(),
                                                                              RequestAuthorizationUtil.DRAFT_REQUEST_OPERATION.UPDATE)) {
               String userId = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
               RequestLogger.LOGGER.log(Level.SEVERE,
                                        LRB.DEFAULT.getString("IAM-2050255", new Serializable[] {userId, requestId}),
                                        requestId);
               throw new RequestServiceException("IAM-2050255", LRB.DEFAULT.getString("IAM-2050255",
                                                                                          new Serializable[] {userId,
                                                                                                              requestId}),
                                                 new Serializable[] {userId, requestId});
          }

          Request updatedRequest = new BasicRequest(requestData);

          try {
              RequestUtil.fillRequesterAndModelName(updatedRequest);
          } catch (Exception e) {
              RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {requestId}), requestId);
          }

          RequestModel model = null;
          if (updatedRequest.getRequestModelName()!=null) {
               model = getRequestModel(updatedRequest.getRequestModelName());
                    
          } else {
              RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {requestId}), requestId);
          }

          request.setBeneficiaryType("User");
          updatedRequest.setCreationDate(request.getCreationDate());

          // On submission the creation date becomes the current time
          if (draftRequestSubmissionFlow != null && draftRequestSubmissionFlow) {
              updatedRequest.setCreationDate(new Date(System.currentTimeMillis()));

          } else { //in other flows

             try {
                 RequestUtil.removeSensitiveRequestData(updatedRequest);
             } catch (Exception e) {
                 RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {requestId}), requestId);
             }
          }

          if (requestData.isBulkRequest()){ 
               if ((model!=null && !model.isBulk())) {
                  RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050043", model.getName());
                  InvalidRequestException iRE = 
                                                   new InvalidRequestException("IAM-2050043", 
                                                           LRB.DEFAULT.getString("IAM-2050043", new Object[] {model.getName()}), 
                                                           new Serializable[] {model.getName()});
                  iRE.setErrorMessage(LRB.DEFAULT.getString("IAM-2050043", new Object[] {model.getName()}));
                  throw new RequestServiceException(iRE);
              }
               updatedRequest.setIsParent("true");
          }

          // Encrypt the request data when a top-level draft request is submitted
          if (draftRequestSubmissionFlow != null && draftRequestSubmissionFlow) {
              if (updatedRequest.getParentRequest() == null) {
                  encryptRequestData(updatedRequest);
              }
          }

          try {
              copyDefaultMLSValues(updatedRequest);
          } catch (Exception e) {
              RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {requestId}), requestId);            
          }

          Request requestClone =
              requestRepository.updateDraftRequest(requestId, updatedRequest);

          // On submission restore MLS values and decrypt the returned request data
          if (draftRequestSubmissionFlow != null && draftRequestSubmissionFlow) {
              restoreMLSValues(requestClone);
              decryptRequestData(requestClone);
              
              // Update the beneficiaries and entities in the request history
              updateRequestHistoryBeneficiariesAndEntities(requestClone);

          }

          RequestLogger.LOGGER.log(Level.FINE,
                                   "Updated successfully draft request with id " + requestId);
          return requestClone;
     }

     /**
      * Validates the draft data as a REQUEST, which always makes it a request, then copies the
      * stored draft's ID and key so triggerOperation takes the draft update path instead of
      * creating a new row. Viewing the draft requires permission.
      */
     public void submitDraftRequest(String requestId, RequestData requestData) throws
     RequestServiceException, InvalidRequestDataException, InvalidRequestException {

          boolean isRequest = true;

          RequestLogger.LOGGER.log(Level.FINE, "Validating draft request with id " + requestId +
                                   " before submission");
          Request request = new BasicRequest(requestData);
          try {
               isRequest =
                    this.performRequestSubmissionValidations(request, requestData, OIMService.Intent.REQUEST);
          } catch (OIMServiceException e) {
               throw new RequestServiceException(e);
          }

          Request requestInfo = null;
          try {
               requestInfo = getBasicRequestDetails(requestId);
          } catch (NoRequestPermissionException e) {
              throw new RequestServiceException(e);
          }

          request.setRequestID(requestInfo.getRequestID());
          request.setRequestKey(requestInfo.getRequestKey());

          // Get the request model
          RequestModel model = getRequestModel(request.getRequestModelName());

          try {
               triggerOperation(isRequest, model, request, requestData);
          } catch (OIMServiceException e) {
              throw new RequestServiceException(e);
          }

          RequestLogger.LOGGER.log(Level.FINE, "Successfully submitted draft request with id " + requestId);
     }

     // Validations, authorization and request override checks before submission
     private Boolean performRequestSubmissionValidations(Request request,
                                                            RequestData requestData,
                                                            OIMService.Intent operation) throws
     RequestServiceException, InvalidRequestDataException, InvalidRequestException
     ,OIMServiceException, UnSupportedOperationException {
          // Same steps as doOperation up to the override decision.
          RequestUtil.fillRequesterAndModelName(request);

          // Get the request model
          RequestModel model = getRequestModel(request.getRequestModelName());

          // Validations
          performValidations(requestData, request, model);
          
          // Additional request data validations
          RequestValidationUtil.validateAdditionalRequestData(requestData);
          

          // Authorization
          boolean approvalRequired = performAuthorizationChecks(requestData,
                                                                request , model);

          // Request Override
          boolean isRequest =
                performRequestOverrideChecks(requestData, operation, approvalRequired);
          return isRequest;
     }

     /**
      * Reports an empty EventResult for the event recorded on the request, using its stored
      * orchestration ID.
      */
     public void resumeOrchestration(String requestId) throws RequestServiceException{

          RequestRepository repository = RequestRepository.getInstance();
          Request request = repository.getRequest(requestId);

          // Resume the orchestration with an empty event result
          OrchestrationEngine orchEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
          orchEngine.setEventResult(request.getOrchID(), request.getEventID(), new EventResult());
     }

     /**
      * Closes without permission, stage or parent checks; dependents still go through
      * closeRequest, which applies those checks to each of them.
      */
     void closeRequestInternal(String reqId) throws RequestServiceException {
          RequestRepository requestRepository = RequestRepository.getInstance();
          Request request = requestRepository.getRequest(reqId);

          try {
               closeDependentRequests(reqId); //if parent is closed, close all its children if any
               stopRequestProcesses(request, "close");
               updateRequestStageAndStatus(request.getRequestKey(), "Request Closed");

               Serializable[] params = { request.getRequestKey() };
               RequestLogger.LOGGER.log(Level.FINE, "IAM-2050147", params);
          } catch (AccessDeniedException ADE) {
              RequestLogger.LOGGER.log(Level.SEVERE, ADE.getMessage());              
              throw ADE;
          } catch (RequestServiceException RSE) {
              RequestLogger.LOGGER.log(Level.SEVERE, RSE.getMessage());
              throw RSE;
          }
     }
}
