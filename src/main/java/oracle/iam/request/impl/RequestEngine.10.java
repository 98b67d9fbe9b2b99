package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.ApprovalObligation;
import oracle.iam.platform.authopss.api.AttributeObligation;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestAuthorizationUtil;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

public class RequestEngine {

  /**
   * DIRECT_ALLOWED means the requester passed with no approval obligation, REQUEST_ALLOWED means
   * the operation goes through as a request, and NO_ACCESS means a check denied it.
   */
  public static enum AuthzResult { DIRECT_ALLOWED, REQUEST_ALLOWED, NO_ACCESS };
  /**
   * Resolves the resource type and action first. Resource entities and a null requestFor return
   * REQUEST_ALLOWED before any authorization call. A platform AccessDeniedException is rethrown as
   * OIMServiceException IAM-2050141.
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
        // This branch requires at least one target entity. The manager, organizations and checked
        // attributes are read from the first target only, even for bulk requests.
        RequestDataSet dataset = RequestUtil.getRequestDataSet(targetEntities.get(0));
        Serializable managerKey = getManagerId(targetEntities,dataset);
        List<Serializable> organizationKeys = getOrganization(targetEntities,dataset);
        Map<String,Object> properties =  new HashMap<String,Object>(); 
          
        // The requester must be able to view or search the proposed manager. A denial here returns
        // NO_ACCESS before the user itself is checked.
        if(managerKey!=null){
          properties.put(PolicyConstants.ResourceSecurityAttributes.USER_MANAGEMENT_CHAIN.getId(),managerKey);
          AuthorizationResult authzResultForManager = authzService.hasAccess(requestFor, resourceType, managerKey.toString(),PolicyConstants.CommonActions.VIEW_SEARCH_ENTITY);
          if (authzResultForManager == null || !authzResultForManager.isAllowed()){
            return AuthzResult.NO_ACCESS;
          } 
        }
        // An empty or absent organization list adds no organization property.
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
          // The bulk call always uses the USER resource, not the resolved resourceType.
          authzResultForUserModify = authzService.bulkHasAccess(requestFor,PolicyConstants.Resources.USER,userKeys, action, properties);
        }
        if(authzResultForUserModify == null || !authzResultForUserModify.isAllowed()){
          return  AuthzResult.NO_ACCESS;    
        }
        else{
          // The attribute obligation limits which attributes the requester may set. Attributes
          // with no reference in the data set are never checked.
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
            // What remains is the set of refused attributes. For example, checked [A, B, C] with
            // allowed [A, C] leaves [B], which is logged under its model name.
            attrsToBeChecked.removeAll(allowedAttrs); 
            if(attrsToBeChecked.size()> 0){
              List<String> attrsToBeThrown = new ArrayList<String>();
              for(String attr : attrsToBeChecked){
                attrsToBeThrown.add(modelAttribute.get(attr));
              }
              String displayName = RequestUtil.getInstance().getUserDisplayName(requestFor);
              Object[] params = {displayName, attrsToBeThrown };
              // Create and modify denials are logged under different message codes.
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
            // Only the first beneficiary and its first target entity are checked here, so that
            // list must not be empty.
            RequestBeneficiaryEntity benefEntity = (RequestBeneficiaryEntity) (beneficiaryList.get(0).getTargetEntities().get(0));
            String targetkey = benefEntity.getEntityKey();
            String beneficiaryEntityType = benefEntity.getEntityType();
            String authzEntityKey = null;
            // After approval, the entitlement revoke or modify key is read back from the entity
            // subtype. The initial check stored it there through updateEntitySubType under the
            // same condition.
            if(isPostApprovalCheck && benefEntity.getRequestEntityType().equals(OIMType.Entitlement)
                    && (benefEntity.getOperation().equals("REVOKE") || benefEntity.getOperation().equals("MODIFY")))        
              authzEntityKey = benefEntity.getEntitySubType();
            else
              authzEntityKey = requestUtil.getAuthorizationEntityKey(targetkey, benefEntity.getRequestEntityType(), benefEntity.getOperation());
            authzResult = authzService.hasAccessRelationship(requestFor, PolicyConstants.Resources.USER, benefKey, resourceType, authzEntityKey, action);
            // The denial-reason check runs only on the initial check, before the result is tested.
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
            // With no target key, access is checked against the resource type alone.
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
          // Beneficiary relationships are checked first, then target entities. Either one
          // returning NO_ACCESS ends the check.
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
      throw oimSrvcException;  }
    // Only the non-bulk, non-user branches set isRequest. Bulk requests that pass reach here with
    // it false.
    if (isRequest) 
      return AuthzResult.REQUEST_ALLOWED; 
    else
      return AuthzResult.DIRECT_ALLOWED;      
  }

  private void updateEntitySubType(RequestBeneficiaryEntity beneficiaryEntity, String authzKey){
    if(beneficiaryEntity.getRequestEntityType().equals(OIMType.Entitlement)
            && (beneficiaryEntity.getOperation().equals("REVOKE") || beneficiaryEntity.getOperation().equals("MODIFY")))
      beneficiaryEntity.setEntitySubType(authzKey);
  }
  /**
   * Returns the string form of the first attribute mapped to the manager key (compared
   * case-insensitively) that has a non-null value. Returns null if there is none.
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
   * Returns a one-element list for a single value, an empty list for a null single value, or the
   * attribute's own values when it is multi-valued. Returns null when no organization attribute is
   * present.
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
   * Entity types and keys come from the first beneficiary only. Every beneficiary key is checked
   * against that same set.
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
      // The first entity seen of each type fixes the operation used for the whole type.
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
      // A bulk call is made when there is more than one user or more than one key. One user with
      // one key uses the single relationship check.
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
   * Only entities whose key appears in the map are updated. The inner call narrows this further to
   * entitlement revoke or modify.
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
   * Builds a map only for entitlement REVOKE, for example keys [k1] with key a giving {k1: a}. Any
   * other case returns null, so no subtype is updated.
   */
  private Map<String,String> getEntityInstanceKeyMap(OIMType entityType,String operation, List<String> entityKeys, String authzEntityKey) {
    Map<String,String> entityInstanceKeyMap = null;
    if(operation.equals("REVOKE") && entityType.equals(OIMType.Entitlement)) {
      entityInstanceKeyMap = new HashMap<String, String>();
      entityInstanceKeyMap.put(entityKeys.get(0), authzEntityKey);
    }
    return entityInstanceKeyMap;
  }
  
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
    // Returns at the first denied entity type. A type with more than one key uses one bulk call.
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
   * Only create requests are checked, and Resource entities pass directly. The beneficiary key and
   * the first target entity key must both be present, or an OIMServiceException is thrown. The
   * beneficiary must be able to view or search that target.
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
      // The arguments are the beneficiary key, entity type and entity key of the first target.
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
   * Approval is required only when the result carries an approval obligation that says so. A null
   * result, no obligations or no approval obligation all give false.
   */
  private boolean isApprovalRequired(AuthorizationResult authZResult) {
    if (authZResult != null && authZResult.hasObligations()) {
      ApprovalObligation approvalObligation =
        (ApprovalObligation)authZResult.getObligation(PolicyConstants.Obligations.APPROVAL_REQUIRED.getId());
      return approvalObligation == null ? false : approvalObligation.approvalRequired();
    }
      return false;
  }
  
  

  
}
