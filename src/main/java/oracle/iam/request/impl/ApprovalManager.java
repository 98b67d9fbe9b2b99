/*
 * Drives the approval side of a request: it starts request-level approval, operation-level
 * approval and provide-information workflows, builds the XML payload each workflow receives, and
 * handles the outcome when a workflow instance completes. Each initiation path asks an
 * ApprovalMethodology plugin for a process id, moves the request stage, starts the workflow with a
 * JAXB-marshalled payload, and stores an ApprovalData row holding the instance id, the stage name
 * and the status "Pending". approvalInstanceComplete reads that row back by instance id and
 * compares its stage with the request's current stage. It then resumes, vetoes or fails the
 * suspended orchestration event, and after a request-level approval it may start operation-level
 * approval. The payload builders gather requester, beneficiary, target-object and extra user
 * details from the repositories, RequestUtil and RoleManager.
 */
package oracle.iam.request.impl;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import oracle.iam.configservice.api.LocaleUtil;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.config.DiscoveryConfig;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.config.BPELConfig;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.request.approval.ApprovalMethodology;
import oracle.iam.request.exception.RequestAlreadyClosedException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.Approval;
import oracle.iam.request.model.vo.Parameter;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.payload.Detailtype;
import oracle.iam.request.payload.ObjectDetails;
import oracle.iam.request.payload.OtherDetails;
import oracle.iam.request.payload.UserDetails;
import oracle.iam.request.plugins.RequestPayloadFieldGenerator;
import oracle.iam.request.repository.ApprovalRepository;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.ApprovalData;
import oracle.iam.request.vo.ApprovalPolicy;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

public class ApprovalManager {
	/**
	 * Compared with case-sensitive equals in approvalInstanceComplete, so only the exact lowercase
	 * words count as approve or reject. Any other outcome, apart from a withdrawal, takes the
	 * invalid-outcome path. WITHDRAWN is matched ignoring case.
	 */
	private static final String APPROVED = "approved";
	private static final String REJECTED = "rejected";
	private static final String WITHDRAWN = "WITHDRAWN";
	/**
	 * Status written into every new ApprovalData row by createApprovalData, before the workflow
	 * reports any outcome.
	 */
	private static final String APPROVAL_OUTCOME_STATUS = "Pending";

	/**
	 * Used both as the user entity attribute name for the display name and as the key into the map
	 * returned by RequestUtil.getUserNames.
	 */
	public static final String USER_DISPLAY_NAME = "Display Name";
	private static final String RESOURCE = "Resource";
	private static final String ROLE = "Role";

	/**
	 * Placeholder names written into the payload instead of a single object or user name when a
	 * request covers several roles, several resources, several beneficiaries, or no beneficiary at
	 * all.
	 */
	private static final String BULK_ROLES_REQUEST = "MultipleRoles";
	private static final String BULK_RESOURCES_REQUEST = "MultipleResources";
	private static final String BULK_BENEFICIARIES_REQUEST = "MultipleUsers";
	private static final String NO_BENEFICIARY_REQUEST = "None";

	/**
	 * Shared instance handed out by getInstance. The class has no instance fields, so calls share
	 * no state through it.
	 */
	private static ApprovalManager instance;

	/**
	 * Event name put on the EventFailedException that approvalInstanceComplete reports when
	 * processing an outcome throws.
	 */
	private static final String APPROVAL_INITIATION_EVENT_NAME = "ApprovalInitiation";

	/**
	 * Returns the shared instance and creates it when none exists yet.
	 */
	public static ApprovalManager getInstance() {
		if (instance == null) {
			synchronized (ApprovalManager.class) {
				instance = new ApprovalManager();
			}
		}
		return instance;
	}

	/**
	 * Callback for a finished workflow instance. The id is the instance id that createApprovalData
	 * stored, and the outcome is the workflow's result word. The handling depends on both the
	 * stage the workflow was started in and the request's current stage.
	 */
	public void approvalInstanceComplete(String id, String outcome)
			throws RequestServiceException {
		OrchestrationEngine orchEngine = (OrchestrationEngine) Platform
				.getService(OrchestrationEngine.class);
		ApprovalRepository approvalRepository = ApprovalRepository.getInstance();
		// The approval row supplies the request key and the stage in which this workflow was
		// started. The outcome is written to the row next, even for a withdrawal.
		ApprovalData approvalData = approvalRepository.getApprovalData(id);
		approvalRepository.updateApprovalInstanceWithOutcome(id, outcome);
		// A withdrawn instance ends here after its outcome is recorded, so neither the request nor
		// the orchestration event is touched.
		if(outcome.equalsIgnoreCase(WITHDRAWN)){
			return;
		}

		long reqKey = approvalData.getRequestKey();
		RequestRepository requestRepository = RequestRepository.getInstance();
		Request request = requestRepository.getRequest(reqKey);
		String modelName = request.getRequestModelName();
		String reqId = request.getRequestID();
		RequestModel reqModel = requestRepository.getRequestModel(modelName);
		// The orchestration id and event id identify the suspended event that every setEventResult
		// call below resumes, vetoes or fails.
		long processId = request.getOrchID();
		long eventId = request.getEventID();
		try {
			RequestRepository reqRepos = RequestRepository.getInstance();
			// The current stage is read again from the repository by request id rather than taken
			// from the loaded request. The branch below therefore reflects any stage change made
			// since the approval started.
			String reqStage = reqRepos.getRequestStageById(reqId);
			String approvalStage = approvalData.getStage();
			// proceedOrchestration gathers the branches that want the event resumed. One plain
			// EventResult, with no veto, is sent once after the branches. If neither stage pair
			// matches, nothing is sent and the method returns.
			boolean initiated = false;
			boolean proceedOrchestration = false;
			// A request-level outcome is acted on only while the request is still awaiting that
			// approval or sits in one of the two SoD stages. For example, a request already moved
			// to "Request Closed" matches no branch here.
			if (approvalStage.equals("Obtaining Request Approval") &&
						(reqStage.equals("Obtaining Request Approval")
							|| reqStage.equals("SoD check not initiated")
							|| reqStage.equals("SoD check completed"))) {
				// For a rejection the stage is set, the end date stamped, and a veto result stops
				// the orchestration event. Requests that depend on this one are then closed.
				if (outcome.equals(REJECTED)) {
					RequestEngine.updateRequestStageAndStatus(reqKey,
							"Request Approval Rejected");
					reqRepos.updateRequestEndDate(reqKey, new Date(System.currentTimeMillis()));
					EventResult result = new EventResult();
					result.setVeto(true);
					orchEngine.setEventResult(processId, eventId, result);
					closeDependentRequests(reqId);
				} else if (outcome.equals(APPROVED)) {
					// A parent request (isParent "true", any case) resumes at once without
					// operation-level approval. Any other request goes through
					// initiateOperationLevelApproval. When that starts a workflow it returns true,
					// and the event stays suspended until that workflow's own outcome arrives
					// through the operation branch. When it returns false (auto-approved or no
					// methodology), the event resumes now.
					if (request.isParent() != null && request.isParent().equalsIgnoreCase("true")) {
						RequestEngine.updateRequestStageAndStatus(reqKey, "Request Approval Approved");
						proceedOrchestration = true;
					} else {
						RequestEngine.updateRequestStageAndStatus(reqKey, "Request Approval Approved");
						initiated = initiateOperationLevelApproval(request, reqModel);
						if (!initiated) {
							proceedOrchestration = true;
						}
					}
				} else {
					// Any outcome other than approved or rejected is logged, the request is marked
					// failed, and the event is failed with the outcome and request id as message
					// parameters.
					Serializable params[] = new Serializable[] {outcome, reqId};
					updateInvalidOutcomeResult(processId, eventId, params, reqKey);
				}
			} else if (approvalStage.equals("Obtaining Operation Approval") &&
							(reqStage.equals("Obtaining Operation Approval") ||
							reqStage.equals("SoD check not initiated") ||
							reqStage.equals("SoD check completed"))) {
				if (outcome.equals(REJECTED)) {
					RequestEngine.updateRequestStageAndStatus(reqKey,
							"Operation Approval Rejected");
					reqRepos.updateRequestEndDate(reqKey, new Date(System.currentTimeMillis()));
					EventResult result = new EventResult();
					result.setVeto(true);
					orchEngine.setEventResult(processId, eventId, result);
					closeDependentRequests(reqId);
				} else if (outcome.equals(APPROVED)) {
					RequestEngine.updateRequestStageAndStatus(reqKey,
							"Operation Approval Approved");
					proceedOrchestration = true;
				} else {
					Serializable params[] = new Serializable[] {outcome, reqId};
					updateInvalidOutcomeResult(processId, eventId, params, reqKey);
				}
			} else if (approvalStage.equals("Provide Information") &&
						reqStage.equals("Provide Information")) {
				if (outcome.equals(REJECTED)) {
					RequestEngine.updateRequestStageAndStatus(reqKey,
							"Request Withdrawn");
					reqRepos.updateRequestEndDate(reqKey, new Date(System.currentTimeMillis()));
					if (request.getOrchID() != 0) {
						EventResult result = new EventResult();
						result.setVeto(true);
						orchEngine.setEventResult(processId, eventId, result);
					}
					closeDependentRequests(reqId);
				} else if (outcome.equals(APPROVED)) {
					// With no orchestration yet, an approval starts one through RequestEngine
					// rather than resuming an event, so proceedOrchestration stays false.
					// Otherwise the suspended event is resumed.
					if (request.getOrchID() == 0) {
						RequestEngine requestEngine = RequestEngine.getfeatureEngine();
						requestEngine.createAndStartOrchestration(request,
								requestEngine.isBulkRequest(request));
						proceedOrchestration = false;
					} else {
						proceedOrchestration = true;
					}
				} else {
					// An invalid outcome in this stage also closes dependent requests, which the
					// other two stages do not do.
					Serializable params[] = new Serializable[] {outcome, reqId};
					updateInvalidOutcomeResult(processId, eventId, params, reqKey);
					closeDependentRequests(reqId);
				}
			}
			if (proceedOrchestration) {
				orchEngine.setEventResult(processId, eventId, new EventResult());
			}
		} catch (RequestAlreadyClosedException e) {
			RequestLogger.LOGGER.log(Level.WARNING, e.getMessage());
		} catch (Exception e) {
			RequestEngine.updateRequestStageAndStatus(reqKey, "Request Failed");
			EventResult result = new EventResult();
			result.setVeto(true);
			result.setFailureReason(e);

			String errCode = null;
			if (e instanceof SuperRuntimeException) {
				errCode = ((SuperRuntimeException) e).getErrorCode();
			} else if (e instanceof OIMServiceException) {
				errCode = ((OIMServiceException) e).getErrorCode();
			}

			EventFailedException evEx = new EventFailedException(
					errCode, e.getMessage(), null, APPROVAL_INITIATION_EVENT_NAME, e);
			orchEngine.setEventResult(processId, eventId, evEx);
			Serializable params[] = new Serializable[] {id, e.getMessage()};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050007", params);
			params = new Serializable[] {e};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
			params = new Serializable[] {id, e.getLocalizedMessage()};
			RequestServiceException requestServiceException = new RequestServiceException(
					"IAM-2050007",
					LRB.DEFAULT.getString(
							"IAM-2050007", params), params, e);
			throw requestServiceException;
		}
	}
	/**
	 * Closes, one by one through RequestEngine.closeRequest, every request the repository lists as
	 * dependent on reqId. An empty list does nothing. An exception from one close propagates, and
	 * the requests after it in the list are left as they are.
	 */
	private void closeDependentRequests(String reqId) throws RequestServiceException, AccessDeniedException {
		 RequestRepository requestReposityr = RequestRepository.getInstance();
		 List<Request> dependentRequests = requestReposityr.getDependentRequests(reqId);
		 RequestEngine requestEngine = RequestEngine.getfeatureEngine();
		 for (Request dependentRequest : dependentRequests) {
			 requestEngine.closeRequest(dependentRequest.getRequestID());
		 }
	}
	/**
	 * Shared failure path for unrecognised outcomes. params holds the outcome and the request id
	 * and is used both for the log entry and for the localized message of the exception carried by
	 * the failed event.
	 */
	private void updateInvalidOutcomeResult(long processId, long eventId, Serializable params[], long reqKey)
			throws RequestServiceException {
		RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050126", params);
		RequestEngine.updateRequestStageAndStatus(reqKey,
				"Request Failed");
		// report the failure to the orchestration so the request is marked failed
		Exception exp = new RequestServiceException(
				"IAM-2050126",
				LRB.DEFAULT.getString("IAM-2050126", params), params);
		OrchestrationEngine orchEngine = (OrchestrationEngine) Platform.getService(OrchestrationEngine.class);
		EventFailedException evEx = new EventFailedException(
				"IAM-2050126", params, exp);
		orchEngine.setEventResult(processId, eventId, evEx);
	}

	/**
	 * Starts request-level approval using a fixed methodology plugin id rather than one taken from
	 * the request model. It returns true only when a workflow instance was started. It returns
	 * false when the plugin answers with auto approval (the stage is set to "Request Approval Auto
	 * Approved") or when no plugin is registered under that id (the stage is unchanged).
	 */
	public boolean initiateRequestLevelApproval(Request request)
			throws Exception {
		boolean approvalInitiated = false;
		long reqKey = request.getRequestKey();
		try {
			String methodology = "oracle.iam.request.approval.requestlevel.RequestBasedMethodology";


			PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
			ApprovalMethodology appMethodology =
					(ApprovalMethodology) pluginRegistry
					.getPluginInstance(ApprovalMethodology.class.getName(), methodology);
			if (appMethodology != null) {
				HashMap<String, String> methodologyParameters = new HashMap<>();
				// The request key, as a string, is the only parameter the methodology receives
				// here.
				methodologyParameters.put("reqKey", String.valueOf(reqKey));
				String approvalProcessId = appMethodology.getApprovalProcess(methodologyParameters);
				if (ApprovalPolicy.AUTO_APPROVAL.equals(approvalProcessId)) {
					RequestEngine.updateRequestStageAndStatus(
							reqKey, "Request Approval Auto Approved");
					approvalInitiated = false;
				} else {
					// The closed-or-withdrawn check runs only on the non-auto path and before the
					// stage update, so such a request is never moved back into approval. It uses
					// the status on the Request object the caller passed in.
					if (request.getRequestStatus().equals("Request Closed") ||
							request.getRequestStatus().equals("Request Withdrawn")) {
						throw new RequestAlreadyClosedException(
								"IAM-2050148",
								LRB.DEFAULT.getString(
										"IAM-2050148", new Object[] {reqKey}),
										new Serializable[] {reqKey});
					}

					// The order matters: the stage is set, then the workflow is started, then the
					// ApprovalData row is written with the returned instance id.
					// approvalInstanceComplete finds the request only through that row. If
					// initiate throws, the stage has already changed.
					RequestEngine.updateRequestStageAndStatus(reqKey, "Obtaining Request Approval");
					WorkflowService wkflwService = (WorkflowService) Platform.getService(WorkflowService.class);
					String instanceId = wkflwService.initiate(approvalProcessId, //composite name
							getPayloadXML(request, approvalProcessId)); // payload xml
					createApprovalData(reqKey, instanceId, "Obtaining Request Approval");
					approvalInitiated = true;
				}
			}
		} catch (PluginStoreException e) {
			Serializable params[] = new Serializable[] {String.valueOf(reqKey), e.getMessage()};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);
			params = new Serializable[] {e};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
			throw e;
		} catch (PluginException e) {
			Serializable params[] = new Serializable[] {String.valueOf(reqKey), e.getMessage()};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);
			params = new Serializable[] {e};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
			throw e;
		} catch (IAMWorkflowException e) {
			Serializable params[] = new Serializable[] {String.valueOf(reqKey), e.getMessage()};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);
			params = new Serializable[] {e};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
			throw e;
		} catch (RequestServiceException e) {
			Serializable params[] = new Serializable[] {String.valueOf(reqKey), e.getMessage()};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);
			params = new Serializable[] {e};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
			throw e;
		}

		return approvalInitiated;
	}

	/**
	 * Reads the SoD result from the first target entity of the first beneficiary only. It returns
	 * true only when the first attribute named "SoDCheckResult" holds exactly "Passed", so
	 * "Failed" gives false. It also returns true when there are no beneficiaries, no target
	 * entities, or no such attribute.
	 */
	private Boolean isSODStatusPassed(Request request) {
		if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
			if (request.getBeneficiaries().get(0).getTargetEntities() != null
					&& request.getBeneficiaries().get(0).getTargetEntities().size() > 0) {
				for (RequestBeneficiaryEntityAttribute requestBenificiaryEntityAttribute : request
						.getBeneficiaries().get(0).getTargetEntities().get(0).getEntityData()) {
					if ("SoDCheckResult".equals(requestBenificiaryEntityAttribute
							.getName())) {
						if ("Passed"
								.equals(requestBenificiaryEntityAttribute.getValue())) {
							return true;
						} else {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Starts operation-level approval. A requester whose authorization check yields
	 * DIRECT_ALLOWED, together with a passing SoD result, skips approval entirely. Otherwise the
	 * model's configured methodology chooses the approval process. It returns true only when a
	 * workflow instance was started, and approvalInstanceComplete relies on that to decide whether
	 * to resume the event.
	 */
	public boolean initiateOperationLevelApproval(Request request, RequestModel reqModel)
			throws Exception {
		boolean approvalInitiated = false;
		long reqKey = request.getRequestKey();

		RequestData requestData = new RequestData(request);
		RequestEngine.AuthzResult authzResult =
				RequestEngine.getfeatureEngine().performAuthzChecksForRequester(requestData, request.getRequesterKey(),
						reqModel, true);

		// Both conditions are required. A requester with DIRECT_ALLOWED on a request whose SoD
		// result is "Failed" still goes on to the methodology path.
		if (authzResult == RequestEngine.AuthzResult.DIRECT_ALLOWED && isSODStatusPassed(request)) {
			RequestEngine.updateRequestStageAndStatus(
					reqKey, "Operation Approval Auto Approved",
					"Operation Approval Not Required");
			return false;
		}

		try {
			Approval approval = reqModel.getApproval();
			String methodology = approval.getMethodology();
			// A model without a methodology returns false with the stage unchanged. The caller
			// then resumes the orchestration.
			if (methodology == null || methodology.equals("")) {
				approvalInitiated = false;
				return approvalInitiated;
			}
			// getMethodologyParams is dereferenced directly, so a model that names a methodology
			// must also carry the parameter element. Only its list of parameters may be null.
			List<Parameter> methodologyParams = approval.getMethodologyParams().getParameter();

			HashMap<String, String> methodologyParameters = new HashMap<>();
			if (methodologyParams != null) {

				String name;
				String expression;
				// Each parameter maps its name to its expression text, and a repeated name keeps
				// its last expression. reqKey is added afterwards, so it replaces any model
				// parameter of that name.
				for (Parameter methodologyParam : methodologyParams) {
					name = methodologyParam.getName();
					expression = methodologyParam.getExpression();
					methodologyParameters.put(name, expression);
				}
			}
			methodologyParameters.put("reqKey", String.valueOf(reqKey));
			if (methodology != null) {
				PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
				ApprovalMethodology appMethodology =
						(ApprovalMethodology) pluginRegistry
						.getPluginInstance(ApprovalMethodology.class.getName(), methodology);
				// If no plugin is registered under the model's methodology name, the method
				// returns false and leaves the stage unchanged.
				if (appMethodology != null) {
					String approvalProcessId = appMethodology.getApprovalProcess(methodologyParameters);
					if (ApprovalPolicy.AUTO_APPROVAL.equals(approvalProcessId)) {
						RequestEngine.updateRequestStageAndStatus(
								reqKey, "Operation Approval Auto Approved");
						approvalInitiated = false;
					} else {
						if (request.getRequestStatus().equals("Request Closed") ||
								request.getRequestStatus().equals("Request Withdrawn")) {
							throw new RequestAlreadyClosedException(
									"IAM-2050148",
									LRB.DEFAULT.getString(
											"IAM-2050148", new Object[] {reqKey}),
											new Serializable[] {reqKey});
						}
						RequestEngine.updateRequestStageAndStatus(reqKey, "Obtaining Operation Approval");
						WorkflowService wkflwService = (WorkflowService) Platform.getService(WorkflowService.class);
						String instanceId = wkflwService.initiate(approvalProcessId, //composite name
								getPayloadXML(request, approvalProcessId)); // payload xml
						createApprovalData(reqKey, instanceId, "Obtaining Operation Approval");
						approvalInitiated = true;
					}
				}
			}
		} catch (PluginStoreException e) {
			Serializable params[] = new Serializable[] {String.valueOf(reqKey), e.getMessage()};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);
			params = new Serializable[] {e};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
			throw e;
		} catch (PluginException e) {
			Serializable params[] = new Serializable[] {String.valueOf(reqKey), e.getMessage()};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);
			params = new Serializable[] {e};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
			throw e;
		} catch (IAMWorkflowException e) {
			Serializable params[] = new Serializable[] {String.valueOf(reqKey), e.getMessage()};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);
			params = new Serializable[] {e};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
			throw e;
		} catch (RequestServiceException e) {
			Serializable params[] = new Serializable[] {String.valueOf(reqKey), e.getMessage()};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);
			params = new Serializable[] {e};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
			throw e;
		}
		return approvalInitiated;
	}

	/**
	 * Links a workflow instance id to its request and to the stage it was started in. The stage
	 * string must match one that approvalInstanceComplete tests, or that outcome will match no
	 * branch.
	 */
	private void createApprovalData(long reqKey, String instanceId, String stage) throws RequestServiceException {
		ApprovalData approvalData = new ApprovalData();
		approvalData.setApprovalInstanceID(instanceId);
		approvalData.setStage(stage);
		approvalData.setStatus(APPROVAL_OUTCOME_STATUS);
		approvalData.setRequestKey(reqKey);

		ApprovalRepository appRepository = ApprovalRepository.getInstance();
		appRepository.createApprovalData(approvalData, reqKey);
	}

	/**
	 * Starts the configured default provide-information workflow. It is allowed only while the
	 * request stage is "Request Created" (case-insensitive); otherwise it throws. The stage is set
	 * to "Provide Information" before the workflow starts, and the approval row is written
	 * afterwards with that same stage.
	 */
	public void initiateProvideInformationWorkflow(String requestId)
			throws RequestServiceException {
		RequestRepository reqRepository = RequestRepository.getInstance();
		Request request = reqRepository.getRequest(requestId);
		String requestStage = reqRepository.getRequestStageById(requestId);
		if (!requestStage.equalsIgnoreCase("Request Created")) {
			Serializable params[] = new Serializable[] {requestId, request.getRequestStatus()};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050951",
					params);
			RequestServiceException requestServiceException = new RequestServiceException(
					"IAM-2050951",
					LRB.DEFAULT.getString(
							"IAM-2050951", params), params);
			throw requestServiceException;
		}
		long reqKey = request.getRequestKey();
		RequestEngine.updateRequestStageAndStatus(reqKey, "Provide Information");
		Configuration config = Platform.getConfiguration();
		BPELConfig bpelConfig = config.getBPELConfig();

		try {
			WorkflowService wkflwService = (WorkflowService) Platform.getService(WorkflowService.class);
			String provideInformationComposite = bpelConfig.getDefaultProvideInformationComposite();
			String instanceId = wkflwService.initiate(provideInformationComposite, //composite name
					getPayloadXML(request, provideInformationComposite)); // payload xml

			createApprovalData(reqKey, instanceId, "Provide Information");
		} catch (IAMWorkflowException e) {
			Serializable params[] = new Serializable[] {requestId, e.getMessage()};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050950",
					params);
			// When the workflow cannot start and no orchestration exists yet, the stage is set
			// again and the localized error is stored on the request. The exception is rethrown in
			// every case.
			if (request.getOrchID() == 0) {
				RequestEngine.updateRequestStageAndStatus(reqKey, "Provide Information");
				reqRepository.updateRequestWithError(String.valueOf(reqKey),
						LRB.DEFAULT.getString(
								"IAM-2050950", params));
			}
			RequestServiceException requestServiceException = new RequestServiceException(
					"IAM-2050950",
					LRB.DEFAULT.getString(
							"IAM-2050950", params), params, e);
			throw requestServiceException;
		}
	}

	/**
	 * Builds the payload object from the helper methods, then lets RequestPayloadFieldGenerator
	 * plugins add fields. A plugin whose metadata has DefaultPlugin "true" runs for every process.
	 * Any other plugin runs only when its ApprovalProcessID metadata equals approvalProcessID.
	 * Several plugins may run, in the order the registry returns them, and plugins without
	 * metadata are skipped.
	 */
	private String getPayloadXML(Request request, String approvalProcessID)
			throws RequestServiceException {
		oracle.iam.request.payload.Process payload = new oracle.iam.request.payload.Process();
		payload.setRequestID(request.getRequestID());
		payload.setRequestModel(request.getRequestModelName());
		UserDetails requesterDetails = getUserDetails(request.getRequesterKey());
		payload.setRequesterDetails(requesterDetails);
		ObjectDetails objectDetails = getObjectDetails(request);
		payload.setObjectDetails(objectDetails);
		UserDetails beneficiaryDetails = getBeneficiaryDetails(request);
		payload.setBeneficiaryDetails(beneficiaryDetails);
		OtherDetails otherDetails = getOtherDetails(request);
		payload.setOtherDetails(otherDetails);
		String target = getRequestTarget(request);
		payload.setRequestTarget(target);
		// Holds the id of the plugin being handled, so a PluginException raised by getInstance or
		// populateAdditionalPayloadFields is reported with that plugin's id. If getPlugins itself
		// throws, the id is null.
		String pluginClassName = null;
		try {
			PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
			List<Plugin> plugins = pluginRegistry.getPlugins(RequestPayloadFieldGenerator.class.getName());
			for(Plugin plugin : plugins){
				Map pluginMetaData = plugin.getMetadata();
				if (pluginMetaData != null) {
					if (pluginMetaData.get("DefaultPlugin") != null
							&& pluginMetaData.get("DefaultPlugin").equals("true")) {
						pluginClassName = plugin.getPluginID();
						RequestPayloadFieldGenerator payloadFieldGenerator =
								(RequestPayloadFieldGenerator) plugin.getInstance();
						payloadFieldGenerator.populateAdditionalPayloadFields(new RequestData(request), payload);
					} else {
						// equals is called on approvalProcessID, so a plugin lacking the
						// ApprovalProcessID entry simply does not match. approvalProcessID must
						// not be null.
						if (approvalProcessID.equals(pluginMetaData
								.get("ApprovalProcessID"))) {
							pluginClassName = plugin.getPluginID();
							RequestPayloadFieldGenerator payloadFieldGenerator =
									(RequestPayloadFieldGenerator) plugin.getInstance();
							payloadFieldGenerator.populateAdditionalPayloadFields(new RequestData(request), payload);
						}
					}
				}
			}
		} catch (PluginException e) {
			Serializable params[] = new Serializable[] {pluginClassName, approvalProcessID};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050088", params);
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", e);
			RequestServiceException requestServiceException = new RequestServiceException(
					"IAM-2050088",
					LRB.DEFAULT
					.getString("IAM-2050088", params),
					params, e);
			throw requestServiceException;
		}

		Configuration config = Platform.getConfiguration();
		DiscoveryConfig discoveryConfig = config.getDiscoveryConfig();
		String oimFrontEndURL = discoveryConfig.getOimFrontEndURL();
		// The payload's url is the configured front-end URL followed by
		// "/workflowservice/CallbackService".
		payload.setUrl(oimFrontEndURL + "/workflowservice/" + "CallbackService");
		String JAXB_REQ_MODEL_PACKAGE = "oracle.iam.request.payload";
		String xml = null;
		try {
			// A new JAXBContext is created from the payload package on each call. Wrapping the
			// payload in a JAXBElement supplies the root element name "process" and its namespace,
			// so the Process class need not declare its own root element.
			JAXBContext jaxbContext = JAXBContext.newInstance(JAXB_REQ_MODEL_PACKAGE);
			Marshaller marshaller = jaxbContext.createMarshaller();
			StringWriter writer = new StringWriter();
			marshaller.marshal(
					new JAXBElement<oracle.iam.request.payload.Process>(
							new QName("http://xmlns.oracle.com/ApprovalApp/ApprovalProject/ApprovalProcess",
									"process"),
									oracle.iam.request.payload.Process.class, payload), writer);
			xml = writer.toString();
			// String.replace treats both arguments as literal text, so every occurrence of that
			// path segment in the marshalled output becomes the text "ApprovalApp/$1".
			xml = xml.replace("ApprovalApp/ApprovalProject", "ApprovalApp/$1");
		} catch (JAXBException e) {
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050106",
					e.getMessage());
			Serializable params[] = new Serializable[] {e.getMessage()};
			RequestServiceException requestServiceException = new RequestServiceException(
					"IAM-2050106", LRB.DEFAULT.getString(
							"IAM-2050106", params), params, e);
			throw requestServiceException;
		}
		return xml;
	}

	/**
	 * Adds extra data elements only for a non-create model whose request has exactly one target
	 * entity of type User. It adds the target user's login and, when a manager key is set, the
	 * manager's active login. In every other case the returned details are empty.
	 */
	private OtherDetails getOtherDetails(Request request) throws RequestServiceException {
		OtherDetails otherDetails = new OtherDetails();
		RequestModel model =
				RequestRepository.getInstance().getRequestModel(request.getRequestModelName());
		if (!model.isCreateRequest()) {
			List<RequestEntity> targetEntities = request.getTargetEntities();
			if ((targetEntities != null) && (targetEntities.size() == 1)) {
				RequestEntity targetEntity = targetEntities.get(0);
				String targetEntityType = targetEntity.getEntityType();
				if (targetEntityType.equalsIgnoreCase("User")) {
					Set<String> retAttrs = new HashSet<String>();
					retAttrs.add("User Login");
					retAttrs.add("usr_manager_key");
					Entity targetUser =
							RequestUtil.getInstance().getUserDetails(
									targetEntity.getEntityKey(), retAttrs);
					if (targetUser != null) {
						// The User Login attribute was requested above and is converted with
						// toString, so a target user returned without it would fail here.
						String targetUserLogin = targetUser.getAttribute("User Login").toString();
						Detailtype details = new Detailtype();
						details.setName("targetuser.userlogin");
						details.setValue(targetUserLogin);
						otherDetails.getDataElement().add(details);
						if (targetUser.getAttribute("usr_manager_key") != null) {
							String managerKey = targetUser.getAttribute("usr_manager_key").toString();
							String managerLogin = RequestUtil.getInstance().getActiveUserLogin(managerKey);
							details = new Detailtype();
							details.setName("targetuser.managerlogin");
							details.setValue(managerLogin);
							otherDetails.getDataElement().add(details);
						}
					}
				}
			}
		}
		return otherDetails;
	}

	/**
	 * Returns the placeholder name "None" when the request has no beneficiaries and
	 * "MultipleUsers" when it has more than one. Only a single beneficiary gets full details
	 * through getUserDetails.
	 */
	private UserDetails getBeneficiaryDetails(Request request)
			throws RequestServiceException {

		List<Beneficiary> beneficiaries = request.getBeneficiaries();

		if (beneficiaries == null || beneficiaries.size() == 0) {
			UserDetails beneficiaryDetails = new UserDetails();
			beneficiaryDetails.setDisplayName(NO_BENEFICIARY_REQUEST);
			return beneficiaryDetails;
		}
		if (beneficiaries.size() > 1) {
			UserDetails beneficiaryDetails = new UserDetails();
			beneficiaryDetails.setDisplayName(BULK_BENEFICIARIES_REQUEST);
			return beneficiaryDetails;
		}

		String beneficiaryKey = beneficiaries.get(0).getBeneficiaryKey();
		UserDetails beneficiaryDetails = getUserDetails(beneficiaryKey);
		return beneficiaryDetails;
	}

	/**
	 * Describes the requested object only for exactly one beneficiary with exactly one target
	 * entity. With no beneficiaries or several, the attribute list holds one empty element. With
	 * zero or several entities, the list is left empty.
	 */
	private ObjectDetails getObjectDetails(Request request) {
		ObjectDetails objectDetails = new ObjectDetails();

		List<Beneficiary> beneficiaries = request.getBeneficiaries();


		if (beneficiaries == null || beneficiaries.size() != 1) {
			objectDetails.getAttributes().add(new Detailtype());
			return objectDetails;
		}

		List<RequestBeneficiaryEntity> entities = beneficiaries.get(0).getTargetEntities();

		if (entities == null || entities.size() != 1) {
			return objectDetails;
		}

		RequestBeneficiaryEntity entity = entities.get(0);
		String objectName = entity.getEntitySubType();
		objectDetails.setName(objectName);
		List<Detailtype> attributes = objectDetails.getAttributes();

		List<RequestBeneficiaryEntityAttribute> attrs = entity.getEntityData();

		// Attributes with children are skipped, and so are Byte and ByteArray values. An attribute
		// with a null value keeps its name with no value. For example, A="x", a ByteArray B and a
		// parent C yield a single element A=x.
		for (RequestBeneficiaryEntityAttribute attr : attrs) {
			if (!attr.hasChild()) {
				Detailtype type = new Detailtype();
				if (attr.getType() != null &&
						(attr.getType().equals(RequestBeneficiaryEntityAttribute.TYPE.Byte) || attr.getType()
								.equals(RequestBeneficiaryEntityAttribute.TYPE.ByteArray))) {
					continue;
				}
				type.setName(attr.getName());
				if (attr.getValue() != null) {
					type.setValue(attr.getValue().toString());
				}
				attributes.add(type);
			}
		}
		// When every attribute was skipped, one empty element is added, so this path never returns
		// an empty attribute list.
		if (objectDetails.getAttributes().size() == 0) {
			objectDetails.getAttributes().add(new Detailtype());
		}

		return objectDetails;
	}

	/**
	 * A null key gives empty login and display name strings. A key with no matching user gives a
	 * UserDetails with nothing set. UDF attributes fill the attribute list first. Null first name,
	 * middle name, email, start date and end date become "", while last name and display name are
	 * passed on as returned.
	 */
	private UserDetails getUserDetails(String userKey)
			throws RequestServiceException {
		UserDetails requesterDetails = new UserDetails();
		if (userKey == null) {
			requesterDetails.setLogin("");
			requesterDetails.setDisplayName("");
			return requesterDetails;
		}
		RequestUtil requestUtil = RequestUtil.getInstance();
		Entity user = requestUtil.getUserDetails(userKey);
		if (user == null) {
			return requesterDetails;
		}

		List<Detailtype> attributeList = requesterDetails.getAttributes();

		Map<String, String> attUDF = requestUtil.getUserUDFattributes(userKey);
		if (attUDF != null) {
			Iterator<Map.Entry<String, String>> it = attUDF.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				Detailtype attribute = new Detailtype();
				attribute.setName(entry.getKey());
				attribute.setValue(entry.getValue());
				attributeList.add(attribute);
			}
		}
		requesterDetails.setLogin((String) user.getAttribute("User Login"));

		String firstName = LocaleUtil.getStringValue(user.getAttribute("First Name"));
		requesterDetails.setFirstName(firstName == null ? "" : firstName);
		String middleName =
				LocaleUtil.getStringValue(user.getAttribute("Middle Name"));
		requesterDetails.setMiddleName(middleName == null ? "" : middleName);
		requesterDetails.setLastName(LocaleUtil.getStringValue(user.getAttribute("Last Name")));

		String email = (String) user.getAttribute("Email");
		requesterDetails.setEmail(email == null ? "" : email);

		requesterDetails.setDisplayName(LocaleUtil.getStringValue(user
				.getAttribute(USER_DISPLAY_NAME)));

		Object managerKey = user.getAttribute("usr_manager_key");
		String managerID = "";
		if (managerKey != null) {
			managerID = requestUtil.getActiveUserLogin(managerKey.toString());

		}
		requesterDetails.setManagerLogin(managerID);
		// The organization name is looked up only for the DB data provider. The act_key attribute
		// is cast to Long and must be present.
		if (OIMEnv.isDBDataProvider()) {
			Long orgKey = (Long) user.getAttribute("act_key");
			String orgName = requestUtil.getOrganizationName(orgKey.toString());
			requesterDetails.setOrganizationName(orgName);
		}

		requesterDetails.setUserType((String) user.getAttribute("Role"));
		requesterDetails.setStatus((String) user.getAttribute("Status"));
		requesterDetails.setXellerateType((String) user.getAttribute("Xellerate Type"));
		Object startDate = user.getAttribute("Start Date");
		requesterDetails.setStartDate(startDate == null ? "" : startDate.toString());
		Object endDate = user.getAttribute("End Date");
		requesterDetails.setEndDate(endDate == null ? "" : endDate.toString());
		RoleManager roleManager = (RoleManager) Platform.getService(RoleManager.class);
		List<String> requesterRoles = requesterDetails.getRole();

		// The role names from getUserMemberships are appended in the order returned. Either
		// membership exception is logged and rethrown as a RequestServiceException with the same
		// message code and the user key.
		try {
			List<Role> roles = roleManager.getUserMemberships(userKey, false);
			for (Role role : roles) {
				String roleName =
						LocaleUtil.getStringValue(role.getAttribute(RoleManagerConstants.ROLE_NAME));
				requesterRoles.add(roleName);
			}
		} catch (AccessDeniedException e) {
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050514",
					userKey);
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", e);
			Serializable params[] = new Serializable[] {userKey};
			RequestServiceException requestServiceException = new RequestServiceException(
					"IAM-2050514", LRB.DEFAULT.getString(
							"IAM-2050514", params), params, e);
			throw requestServiceException;
		} catch (UserMembershipException e) {
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050514",
					userKey);
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", e);
			Serializable params[] = new Serializable[] {userKey};
			RequestServiceException requestServiceException = new RequestServiceException(
					"IAM-2050514", LRB.DEFAULT.getString(
							"IAM-2050514", params), params, e);
			throw requestServiceException;
		}
		return requesterDetails;
	}

	/**
	 * Picks the payload's target label. With beneficiaries, every beneficiary that has entities
	 * overwrites the label, so the last such beneficiary decides. A single entity gives its
	 * subtype, while several give MultipleRoles or MultipleResources from the first entity's type.
	 * Other types keep the earlier label. Example: beneficiary one with role subtype "Admin", then
	 * beneficiary two with three resources, gives "MultipleResources".
	 */
	private String getRequestTarget(Request request) throws RequestServiceException {

		String target = "";
		RequestModel model =
				RequestRepository.getInstance().getRequestModel(request.getRequestModelName());

		List<Beneficiary> beneficiaries = request.getBeneficiaries();
		List<RequestEntity> targetEntities = request.getTargetEntities();
		if ((beneficiaries != null) && (beneficiaries.size() > 0)) {

			for (Beneficiary beneficiary : beneficiaries) {
				List<RequestBeneficiaryEntity> targetBeneficiaryEntities =
						beneficiary.getTargetEntities();
				if ((targetBeneficiaryEntities != null) && (targetBeneficiaryEntities.size() > 0)) {
					RequestBeneficiaryEntity entity = targetBeneficiaryEntities.get(0);
					String entitySubType = entity.getEntitySubType();
					String entityType = entity.getEntityType();
					if ((beneficiaries.size() > 0) && (targetBeneficiaryEntities.size() == 1)) {
						target = entitySubType;
					} else if ((beneficiaries.size() > 0) && (targetBeneficiaryEntities.size() > 1)) {
						if (entityType.equalsIgnoreCase(ROLE)) {
							target = BULK_ROLES_REQUEST;
						} else if (entityType.equalsIgnoreCase(RESOURCE)) {
							target = BULK_RESOURCES_REQUEST;
						}
					}
				}
			}

		} else if ((targetEntities != null) && (targetEntities.size() > 0)) {
			RequestEntity targetEntity = targetEntities.get(0);
			String targetEntityType = targetEntity.getEntityType();

			List<RequestEntityAttribute> attributes = targetEntity.getEntityData();
			if (targetEntityType.equalsIgnoreCase("User")) {
				// A single User target takes its display name from getUserNames, except in a
				// create model, where no user exists yet and the label stays empty. Several User
				// targets give MultipleUsers.
				if (targetEntities.size() == 1) {
					String displayName = "";
					if (!model.isCreateRequest()) {
						Map<String, String> names = RequestUtil.getInstance().getUserNames(targetEntity.getEntityKey());
						if ((names != null) && (names.size() > 0)) {
							displayName = names.get(USER_DISPLAY_NAME);
						}
					}
					target = displayName;
					} else {
						target = BULK_BENEFICIARIES_REQUEST;
					}
			} else if (targetEntityType.equalsIgnoreCase(ROLE)) {
				if (targetEntities.size() == 1) {
					// In a create model without a beneficiary the role does not exist yet, so the
					// label comes from the "Role Name" attribute in the request data. Otherwise
					// the role's display name is looked up by its key.
					if (model.isCreateRequest()) {
						if (!model.isBeneficiaryExists()) {
							for (RequestEntityAttribute attribute : attributes) {
								if (attribute.getName().equals("Role Name")) {
									target = attribute.getValueHolder();
									break;
								}
							}
						} else if (model.isBeneficiaryExists()) {
							target = RequestUtil.getInstance().getRoleDisplayName(
									targetEntity.getEntityKey());
						}
					} else {
						target = RequestUtil.getInstance().getRoleDisplayName(targetEntity.getEntityKey());
					}
				} else if (targetEntities.size() > 1) {
					target = BULK_ROLES_REQUEST;
				}
			}
		}

		return target;
	}

}
