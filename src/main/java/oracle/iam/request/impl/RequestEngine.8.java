package oracle.iam.request.impl;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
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
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.util.AuthorizationServiceUtil;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ProcessState;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.history.jaxb.RequestHistoryType;
import oracle.iam.request.history.jaxb.StatusChange;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.ApprovalData;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestHistory;
import oracle.iam.request.vo.RequestStage;
import oracle.iam.request.vo.RequestStatusSummary;
import oracle.iam.vo.OperationResult;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

public class RequestEngine {

	private static List<RequestStage> requestStages;
	private static Map<String, Long> requestStagesMap;
	
	/**
	 * Retrieves the requests that depend on the given request, if the login user may see it.
	 * @param reqId  Request Id 
	 * @return List of Dependent Requests
	 */
	public List<Request> getDependentRequests(String reqId) throws RequestServiceException, NoRequestPermissionException {
		RequestRepository requestRepository = RequestRepository.getInstance();
		Request reqObj = requestRepository.getRequestCloneWithTxn(reqId);
		String permissionType = this.loginUserPermissionsOnRequest(reqObj);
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
						if(attr.isMultiValued()){
							attr.getValues();
						}
					
						
					}
				}
			}
		}
	
}


	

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

		
		public void withdrawRequest(String reqId) throws RequestServiceException, AccessDeniedException {
		    RequestRepository requestRepository = RequestRepository.getInstance();
		    Request request = requestRepository.getRequest(reqId);
		    try {

		    
		      checkIfOperationIsAllowed("withdraw", request);

		      
		      if (request.isParent().equalsIgnoreCase("true")) {
		        List<Request> childRequests;
		        try {
		          childRequests = getChildRequests(reqId);
		        } catch (NoRequestPermissionException NRPE) {
		        	throw new AccessDeniedException(NRPE.getMessage(),NRPE);
		        }
		        String loginUserKey;
		        String loginUserDisplayName;
		        for (Request childRequest : childRequests) {
		          try {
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
	
	private List<RequestStage> getRequestStages() throws RequestServiceException
	{
		if (null == requestStages) {
			requestStages = RequestRepository.getInstance().getRequestStages();
		}
	    return requestStages;
	}
	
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
  
	private void stopRequestProcesses(Request request, String operation)
			throws RequestServiceException
		  {
		    try
		    {
		      RequestRepository requestRepository = RequestRepository.getInstance();
		      
		      requestRepository.getPendingRequestWorkflowInstances(request.getRequestID());
		      WorkflowService wkflwService = (WorkflowService)Platform.getService(WorkflowService.class);
		      if (operation.equals("withdraw"))
		      {
		        wkflwService.withdraw(request.getRequestID());
		      } else {
		        wkflwService.close(request.getRequestID());
		      }
		      long orchId = request.getOrchID();
		      OrchestrationEngine orchEng = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
		      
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
	
	public OperationResult doOperationInternal(RequestData requestData) throws OIMServiceException {
		      return doOperationInternal(null, requestData); 
	}

    

  
} // class RequestEngine
