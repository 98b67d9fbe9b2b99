package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.spi.CertificationContextResolver;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareHashMap;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.context.DuplicateContextValueException;
import oracle.iam.platform.context.NoContextException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.EntityNotRequestedException;
import oracle.iam.request.exception.InvalidBeneficiaryTypeException;
import oracle.iam.request.exception.NoBeneficiaryException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.history.jaxb.RequestHistoryType;
import oracle.iam.request.history.jaxb.StatusChange;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.StatusChangeEvent;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestNotificationUtil;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestHistory;

/**
 * Request-level operations over RequestRepository: stage and status changes with their history,
 * notifications and status-change plugins, beneficiary and entity changes, and request views
 * filtered by permission.
 */
public class RequestEngine {

    /**
     * Searches the top-level references and their direct children only; deeper levels are not
     * visited. Returns null when no name matches, including when attrname is null.
     */
    public AttributeReference getAttributeReference(String attrname, RequestDataSet requestDataSet) {
        AttributeReference attributeReference = null;

        List<AttributeReference> attrRefs = requestDataSet.getAttributeReference();

        for (AttributeReference attrRef : attrRefs) {
            if (attrRef.getName().equals(attrname)) {
                attributeReference = attrRef;
                break;
            }

            // Children are scanned only while no match has been found. The outer loop keeps
            // running after a child match.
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
     * Same two-level lookup as getAttributeReference, over attributes. Returns null when nothing
     * matches.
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

    private void removePrePopulateEntityData(PrePopulatedRequestData prePopulatedRequestData) throws RequestServiceException {
        List<Object> beneficiaryContainerList = prePopulatedRequestData.getBeneficiaryContainerList();
        List<RequestBeneficiaryEntityAttribute> beneficiaryAttributesToDelete = prePopulatedRequestData.getBeneficiaryAttributesToDelete();

        int size = beneficiaryContainerList.size();

        // Both lists are read by the same index, so the container at i owns the attribute at i.
        // The delete list must be at least as long as the container list, or get(i) throws
        // IndexOutOfBoundsException. A container that is neither an attribute nor a list is
        // skipped.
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

        // Same pairing rule as the beneficiary loop: container i goes with attribute i, and the
        // delete list must not be shorter than the container list.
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
        ContextAwareHashMap requestContext = new ContextAwareHashMap(requestData);       
        long contextId = 0L;

        try {
            // Fails if there is no active context or a "requestData" value is already set. Both
            // cases are logged and rethrown as IAM-2050004 with the request key.
            ContextManager.setValue("requestData", requestContext);
        } catch (NoContextException e) {
            // The log receives the raw message, and the thrown exception receives the localized
            // one.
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
     * Convenience form in which the new status equals the stage name.
     */
    public static void updateRequestStageAndStatus(long reqKey, String stage) throws RequestServiceException {
        //By default request will have the same status as that of stage.
        updateRequestStageAndStatus(reqKey, stage, stage);
    }

    public static void updateRequestStageAndStatus(long reqKey, String stage, String status) throws RequestServiceException {
        RequestRepository reqRepos = RequestRepository.getInstance();
        String oldSatge = reqRepos.getRequestStageByKey(reqKey);
        
        // A withdrawn request is final here. Its stage and status stay as stored, and no history,
        // notification or plugin call follows.
        if ("Request Withdrawn".equals(oldSatge)) {
            RequestLogger.LOGGER.fine("Request with ID " + reqKey + " is already withdrawn");
            return;
        }
        
        Request reqDetails = reqRepos.getRequest(reqKey);
        RequestHistoryType reqH = new RequestHistoryType();
        StatusChange statusChange = new StatusChange();

        // The old status and stage are read before the update, so the history entry and the
        // notification can show the previous values.
        String oldStatus = reqDetails.getRequestStatus();
        statusChange.setOldStatus(oldStatus);
        statusChange.setOldStage(oldSatge);
        
        // The stored stage and status change even for direct operations. Only the follow-up steps
        // below are skipped for them.
        reqRepos.updateRequestStageAndStatus(reqKey, stage, status);
        
        if (reqDetails.isDirectOperation()) {
            //In case of direct operation no notification, history or plugin call follows the status change.
            return;
        }
        
        // The notification goes out before the history is stored and before the plugins run.
        RequestNotificationUtil.sendStatusChangeNotification(status, reqDetails, oldStatus);

        //Update the history.
        
        statusChange.setNewStatus(status);
        statusChange.setNewStage(stage);
        reqH.setStatusChange(statusChange);
        reqRepos.storeRequestHistory(reqKey, reqH, RequestHistory.STATUS_MODIFICATION_TYPE);
        invokeStatusChangePlugins(reqDetails.getRequestID(), status);
    

    }

    private static void invokeStatusChangePlugins(String reqId, String status) throws RequestServiceException {
        try
        {
            PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
            List<Plugin> plugins = pluginRegistry.getPlugins(StatusChangeEvent.class.getName());
        
            for (Plugin plugin: plugins) {
                                
                Map pluginMetaData = plugin.getMetadata();
                // Only plugins whose metadata "status" equals the new status are run. A null
                // status throws inside the try and is wrapped like a plugin failure.
                if (status.equals(pluginMetaData.get("status"))) {

                    StatusChangeEvent statusPlugin = (StatusChangeEvent)plugin.getInstance();
                    statusPlugin.followUpActions(reqId);
                }
            }
        } 
        catch(Exception e){

            // Any failure, whether from the registry or from one plugin, stops the remaining
            // plugins and is rethrown as IAM-2050024. By then the caller has already written the
            // status change and its history.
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
            Serializable[] params = {requestID};
            
            throw new AccessDeniedException("IAM-2050136", LRB.DEFAULT.getString("IAM-2050136", params), params);
        }

        updateRequestStatusInternal(requestID, status);
    }


    /**
     * Performs no admin check. Unlike updateRequestStageAndStatus, it neither skips withdrawn
     * requests nor leaves out notification, history and plugins for direct operations.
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
        // The stage is not changed, so the history records the same stage as both old and new.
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


    public RequestModel getRequestModel(String modelName) throws RequestServiceException {
        RequestRepository reqRepos = RequestRepository.getInstance();
        return reqRepos.getRequestModel(modelName);
    }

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

        // The type match ignores case here, while removeBeneficiary compares case-sensitively.
        if (!beneficiaryType.equalsIgnoreCase(beneficiary.getBeneficiaryType())) {
            Serializable[] params = {reqId};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050010", params);

            throw new InvalidBeneficiaryTypeException("IAM-2050010", LRB.DEFAULT.getString("IAM-2050010", params), params);            
        }

        requestRepository.insertBeneficiary(reqKey, beneficiary);
    }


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

        // Case-sensitive, unlike the match in addBeneficiary, so a type that differs only in case
        // is rejected here.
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
        // Only back-references are set: from the entity to the request, and from each attribute to
        // the entity. This method writes nothing to the repository.
        entity.setRequest((BasicRequest)request);

        List<RequestEntityAttribute> attributes = entity.getEntityData();
        if (attributes != null) {
           for (RequestEntityAttribute attribute : attributes) {
               attribute.setEntity(entity);
           }
        }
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


    public Request getBasicRequestDetails(String reqID) throws RequestServiceException, NoRequestPermissionException {
        String loginUserKey =
            (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request reqObj = requestRepository.getRequestCloneWithTxn(reqID);
        String permissionType = loginUserPermissionsOnRequest(reqObj);

        // A null permission type means no access and falls through to
        // NoRequestPermissionException. A permission type other than the three named here keeps
        // all beneficiaries and target entities.
        if (permissionType != null) {
            //This part of the code will make sure that for the given logged in user only his or her beneficiary or target entity will be addded
            //to the request
            //If the logged in user is the request beneficiary then remove all other beneficiaries other than self
            if (permissionType.equals("RequestBeneficiary")) {
                // Removes, in place on the returned request, every beneficiary whose key differs
                // from the logged-in user's key.
                List<Beneficiary>beneficiaries = reqObj.getBeneficiaries();
                if (beneficiaries != null) {
                    Iterator<Beneficiary> iterator = beneficiaries.iterator();
                    while (iterator.hasNext()) {
                        String beneficiaryKey = iterator.next().getBeneficiaryKey();
                        if (!loginUserKey.equals(beneficiaryKey)) {
                            iterator.remove();
                        }
                    }
                } 
            } else if (permissionType.equals("TargetEntity")) {
                // Same in-place pruning for target entities, compared by entity key.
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
            
            populateRequestDetails(reqObj);

            //Filter the child requests for the logged in user
            RequestUtil.filterChildRequestByLoggedInUser(reqObj, permissionType, loginUserKey);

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
     * Returns null when the resolver plugin cannot be loaded. The failure is only logged, so
     * callers must handle null.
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
     * Prunes beneficiaries, or target users when there are none, whose requests the logged-in user
     * may not view. This applies only when the user cannot view the requester's requests.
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

        // If the user may view the requester's requests, the whole request stays visible and
        // nothing is removed. A null authorization result counts as denied here and in the checks
        // below.
        if ((authzResult != null) && authzResult.isAllowed()) {
            return;
        }
        //Only if top-level check fails go for further checks
        if ((benUserList != null) && (!benUserList.isEmpty())) {
            // Each beneficiary the user may not view requests for is removed from the request's
            // own list.
            Iterator<Beneficiary> benUserIterator = benUserList.iterator();
            while (benUserIterator.hasNext()) {
                Beneficiary bUser = benUserIterator.next();
                 authzResult =
                     authzService.hasAccess(loginUserKey, PolicyConstants.Resources.USER,
                                            bUser.getBeneficiaryKey(), PolicyConstants.UserActions.VIEW_REQUESTS);
                
                if ((authzResult != null) && authzResult.isAllowed()) {
                    continue;
                } else {
                    benUserIterator.remove();
                }
            }
        } else {
          // Target entities are checked only when there are no beneficiaries. When beneficiaries
          // are present, the target list is left unfiltered.
          if ((tarEntities != null) && (!tarEntities.isEmpty())) {
              Iterator<RequestEntity> targEntitiesIterator = tarEntities.iterator();
              while (targEntitiesIterator.hasNext()) {
                  RequestEntity rEntity = targEntitiesIterator.next();
                  // Only User entities are checked. Entities of any other type are always kept.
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
     * Any failure while building the context is logged and swallowed, leaving the request's
     * context as it was.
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
    
}
