package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.spi.CertificationContextResolver;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.PrePopAdapter;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.PrePopulationAdapter;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.PluginUtils;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestContext;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestHistory;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

public class RequestEngine {
	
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
		RequestUtil.getInstance().encryptRequestContext(context);
		return context;
	}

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
			
			reqObj.getParentRequest();
			
			if(reqObj.isParent().equals("true")) {
				reqObj.getChildRequests();
				if(permissionType.equals("RequestBeneficiary")) {
		
					List<Request> childreqList = reqObj.getChildRequests();
					List<Request> removeChildReqList = new ArrayList<>();
					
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
	
	public RequestDataSet getRestrictedDataSet(String templateName, String entityType) throws RequestServiceException {
		RequestDataSet dataSetObj = new RequestDataSet();
		return dataSetObj;
	}
	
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
		
		if(exList == null) { //RequestEntity does not have any prepopulated attrs
			rEntity.setEntityData(attributes);
		}else { //RequestEntity has prepopulated attrs
			exList.addAll(attributes);
		}
		return rEntity;
	}
	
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
	
	public String loginUserPermissionsOnRequest(Request reqObj) throws RequestServiceException {
		
		String reqID = reqObj.getRequestID();		
			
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
		
			boolean hasApproverRole = hasApproverPermission(reqID, false);
			
			if (hasApproverRole) {
				return "RequestApprover";
			}
			
			String dependsOnRequestID = reqObj.getDependsOnRequestId();
			RequestRepository requestRepository = RequestRepository.getInstance();
			
			if (dependsOnRequestID != null) {	
				Request dependsOnRequest = requestRepository.getRequest(dependsOnRequestID);
				String permissionOnDependsOnRequest = loginUserPermissionsOnRequest(dependsOnRequest);
				if(permissionOnDependsOnRequest != null) {
					return permissionOnDependsOnRequest;
				}
			}
			
			List<Request> dependentRequests = requestRepository.getDependentRequests(reqObj.getRequestID());	
			if (dependentRequests != null && dependentRequests.size() > 0) {
				for(Request dependentRequest : dependentRequests) {
					String permissionOnDedpendentRequest = loginUserPermissionsOnRequest(dependentRequest);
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
}
