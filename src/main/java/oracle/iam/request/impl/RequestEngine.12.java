package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.exception.UnSupportedOperationException;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.DataActionHandler;
import oracle.iam.request.model.vo.PostSubmission;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.RequestDataActionHandler;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestAuthorizationUtil;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.util.RequestValidationUtil;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;

public class RequestEngine {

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
                 }
                 request.setIsParent("true");
            }

            try {
                copyDefaultMLSValues(request);
            } catch (Exception e) {
                RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {""}), "");                                         
            }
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

     public void resumeOrchestration(String requestId) throws RequestServiceException{

          RequestRepository repository = RequestRepository.getInstance();
          Request request = repository.getRequest(requestId);

          // Resume the orchestration with an empty event result
          OrchestrationEngine orchEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
          orchEngine.setEventResult(request.getOrchID(), request.getEventID(), new EventResult());
     }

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
