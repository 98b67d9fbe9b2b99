package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.exception.UnSupportedOperationException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.AsyncEventException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.OrchestrationException;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.dao.OrchEvent;
import oracle.iam.platform.kernel.dao.OrchestrationDao;
import oracle.iam.platform.kernel.impl.KernelObjFactory;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.RequestProvHelper;
import oracle.iam.request.plugins.orchestration.RequestOrchestration;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestNotificationUtil;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.util.RequestValidationUtil;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.vo.OperationResult;

public class RequestEngine {

    public enum AuthzResult {
        DIRECT_ALLOWED,
        REQUEST_ALLOWED,
        NO_ACCESS
    }

    /**
     * Internal entry point. It skips the authorization and intent-override checks that doOperation
     * applies, and it rejects bulk data.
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
     * Validations come first, then authorization, then the intent override. Authorization decides
     * whether approval is needed, and the override checks compare that decision with the caller's
     * intent.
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

    private void performValidations(RequestData requestData, Request request, RequestModel model)
            throws InvalidRequestDataException, InvalidRequestException, RequestServiceException {
        List<Beneficiary> beneficiaries = request.getBeneficiaries();
        List<RequestEntity> targetEntities = request.getTargetEntities();
        String modelName = model.getName();
        // The current OIM user is compared with the model's login requirement in both directions.
        String requesterID = ContextManager.getOIMUser().toString();
        // Deprecated models are rejected before any other check.
        if (model.isDeprecated()) {
            String[] params = {modelName};
            String errorCode = "IAM-2050244";
            RequestLogger.LOGGER.log(Level.SEVERE, errorCode, modelName);
            throw new RequestServiceException(errorCode, LRB.DEFAULT.getString(errorCode, params), params);
        }
        // A model that does not require login accepts only a null or anonymous caller. Any
        // logged-in user is rejected.
        if (!model.isLoginRequired() && requesterID != null && !requesterID.equals(ContextManager.ANONYMOUSUSER)) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050065", modelName);
            throw new RequestServiceException("IAM-2050065",
                    LRB.DEFAULT.getString("IAM-2050065", new Object[]{modelName}), new Serializable[]{modelName});
        }
        // A model that requires login rejects a null or anonymous caller. Two messages are logged,
        // but only IAM-2050069 is thrown.
        if (model.isLoginRequired() && (requesterID == null || requesterID.equals(ContextManager.ANONYMOUSUSER))) {
            Serializable[] params = {modelName};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050070", params);
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050069", params);
            RequestServiceException e = new RequestServiceException("IAM-2050069",
                    LRB.DEFAULT.getString("IAM-2050069", params), params);
            throw e;
        }
        // Rejects data with neither target entities nor beneficiaries. Only the first beneficiary
        // is inspected for missing target entities.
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
                // The first entity sets the operation and type. Every later entity must match
                // both, or IAM-2050245 is thrown.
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
            // The request is updated only after every validation passed.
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

    private boolean performAuthorizationChecks(RequestData requestData, Request request, RequestModel model)
            throws OIMServiceException, UnSupportedOperationException {
        request.getBeneficiaries();
        // This initial value is always overwritten by the requester check.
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

    private boolean performRequestOverrideChecks(RequestData requestData, OIMService.Intent intent, boolean isRequest)
            throws OIMServiceException, UnSupportedOperationException {
        // DIRECT intent cannot proceed when authorization already requires approval.
        if (isRequest && intent.equals(OIMService.Intent.DIRECT)) {
            UnSupportedOperationException e = new UnSupportedOperationException("IAM-2050140",
                    LRB.DEFAULT.getString("IAM-2050140"), null);
            throw e;
        }
        // Any intent other than REQUEST may be escalated to a request.
        if (!intent.equals(OIMService.Intent.REQUEST)) {
            // Future execution, bulk data or a required SoD check force a request
            if (!isRequest) {
                // The date is compared with the current time. An execution date one minute ahead
                // already forces a request, and a past date does not.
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
            // Escalation is refused for DIRECT intent. Any other non-REQUEST intent accepts the
            // escalation silently.
            if (isRequest && intent.equals(OIMService.Intent.DIRECT)) {
                UnSupportedOperationException e = new UnSupportedOperationException("IAM-2050140",
                        LRB.DEFAULT.getString("IAM-2050140"), null);
                e.setErrorMessage(LRB.DEFAULT.getString("IAM-2050140"));
                throw e;
            }
        } else {
            // REQUEST intent always yields a request, whatever the authorization result.
            isRequest = true;
        }
        return isRequest;
    }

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
        try {
            // Bulk requests return PENDING without ever building an orchestration. Every later
            // step therefore sees a non-bulk request.
            if (requestData.isBulkRequest()) {
                // A bulk submission is accepted only by a model that supports bulk.
                if (!model.isBulk()) {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050043", model.getName());
                    InvalidRequestException iRE = new InvalidRequestException("IAM-2050043",
                            LRB.DEFAULT.getString("IAM-2050043", new Object[]{model.getName()}),
                            new Serializable[]{model.getName()});
                    iRE.setErrorMessage(LRB.DEFAULT.getString("IAM-2050043", new Object[]{model.getName()}));
                    throw iRE;
                }
                // Only the model named "Heterogeneous Request" gets the entitlement app-instance
                // check before bulk submission.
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
            if (isRequest) {
                // The key may still be null here when no request row exists yet.
                // startOrchestrationFromPreProcess pops this context and pushes it again once
                // createRequest has assigned the key.
                ContextManager.pushContext(String.valueOf(request.getRequestKey()), ContextManager.ContextTypes.REQUEST,
                        request.getRequestModelName());
            }
            try {
                // Validation runs before any request row is created. A failure here leaves no
                // request behind and is rethrown as RequestServiceException.
                orchestrationEngine.validate(orchestration);
            } catch (ValidationFailedException e) {
                Serializable[] params = {e.getMessage()};
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050150", params);
                throw new RequestServiceException(e);
            }
            if (!isRequest) {
                RequestOrchestration plugin = getOrchestrationPlugin(request, model);
                // The plugin may turn a direct operation into a request after validation. The
                // context is then pushed here, because the earlier push only happened when
                // isRequest was already true.
                boolean override = plugin.overrideDirectIntent(request, orchestration.getParameters());
                if (override) {
                    isRequest = true;
                    ContextManager.pushContext(String.valueOf(request.getRequestKey()),
                            ContextManager.ContextTypes.REQUEST, request.getRequestModelName());
                } else if (isDirectOperationRequest) {
                    request.setIsDirectOperation(true);
                }
            }
            // Requests, including those forced by the plugin override, are orchestrated
            // asynchronously. Only plain direct operations run synchronously.
            orchestration.setSync(!isRequest);
            if (isRequest || isDirectOperationRequest) {
                // A null key means no draft exists, so a new request row is created. Otherwise the
                // existing draft is moved into submission.
                if (request.getRequestKey() == null) {
                    request = createRequest(request, modelName);
                } else {
                    request = updateDraftRequestForSubmissionFlow(request.getRequestID(), request);
                }
                long reqKey = request.getRequestKey();
                // Direct-operation records get no creation notification and no "Request Created"
                // stage. Only real requests are announced.
                if (!isDirectOperationRequest) {
                    RequestNotificationUtil.sendNotificationsForRequestCreation(request);
                    updateRequestStageAndStatus(reqKey, "Request Created");
                }
                // Falls back to the numeric key when no request ID was assigned, for example key
                // 42 gives "42".
                requestId = request.getRequestID() != null ? request.getRequestID() : String.valueOf(reqKey);
            }
            OrchestrationResult orchResult = startOrchestrationFromPreProcess(orchestration, request, isRequest);
            if (isRequest && requestId != null) {
                operationResult.setOperationStatus(OperationResult.OperationStatus.PENDING);
                operationResult.setRequestID(requestId);
                return operationResult;
            }
            if (!isRequest && orchResult != null) {
                operationResult.setOperationStatus(OperationResult.OperationStatus.SUCCESSFUL);
                operationResult.setEntityId(orchResult.getResult() != null ? orchResult.getResult().toString() : null);
                operationResult.setOrchestrationResult(orchResult);
            }
            // A direct operation that was recorded as a request is closed as completed once the
            // synchronous orchestration returns without an exception.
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
        }
    }

    private void validateHeterogeneousRequest(Request request) throws RequestServiceException {
        RequestProvHelper provHelper = RequestUtil.getProvHelper();
        provHelper.validateEntitlementAppInstances(request);
    }

    private Orchestration createOrchestration(Request request, RequestModel model, boolean isBulk)
            throws RequestServiceException {
        Orchestration orchestration = null;
        // A plugin-supplied orchestration takes precedence. The default one is built only when the
        // plugin returns null.
        orchestration = getOrchestrationFromPlugin(request, model);
        if (orchestration == null) {
            orchestration = prepareDefaultOrchestration(request, model, isBulk);
        }
        return orchestration;
    }

    private OrchestrationResult startOrchestrationFromPreProcess(Orchestration orchestration, Request request,
            boolean isRequest) throws RequestServiceException {
        OrchestrationResult result = null;
        if (isRequest) {
            // Replaces the context pushed in triggerOperation, which may have been built before
            // the request had a key. The stage then runs under the persisted request key and its
            // data.
            ContextManager.popContext();
            ContextManager.pushContext(String.valueOf(request.getRequestKey()), ContextManager.ContextTypes.REQUEST,
                    request.getRequestModelName());
            addRequestDataToContext(request);
        }
        OrchestrationEngine orchestrationEngine = Platform.getService(OrchestrationEngine.class);
        try {
            result = orchestrationEngine.orchestrate(orchestration, Stage.PREPROCESS, isRequest);
            // For requests, the orchestration process ID is stored on the request row and on the
            // request object, so the request can be tied to its process.
            if (isRequest) {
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
            // On validation or async failures, the process ID carried by the exception is recorded
            // and the request is marked "Request Failed" before the error is rethrown.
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
        // The request context is popped here only when orchestration returns normally.
        if (isRequest) {
            ContextManager.popContext();
        }
        return result;
    }

    private void handleOrchResult(OrchestrationResult result, OrchestrationEngine orchestrationEngine,
            boolean isRequest, Request request) throws RequestServiceException {
        // A FAILED process is reported with the engine's failure reason. Its cause is attached
        // when present, otherwise the reason itself.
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
            // Events are scanned in the order the DAO returns them, and the first failed event
            // whose result is a Throwable raises the error. If the result is some other object,
            // the cast fails, a warning is logged and the scan continues. If no such event exists,
            // the method returns normally.
            Iterator<OrchEvent> eventList = orchDao.findAllEvents(result.getProcessId());
            while (eventList.hasNext()) {
                OrchEvent event = eventList.next();
                if (OrchestrationEngine.EventStatus.FAILED == OrchestrationEngine.EventStatus.valueOf(event.getStatus())
                        && event.getResult() != null) {
                    Throwable err = null;
                    try {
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

    private AuthzResult performAuthzChecksForRequester(RequestData requestData, String requesterKey, RequestModel model)
            throws OIMServiceException {
        // Delegates to the four-argument overload with false as its last argument.
        return performAuthzChecksForRequester(requestData, requesterKey, model, false);
    }
}
