package oracle.iam.identity.rolemgmt.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.internal.api.RoleCategoryManagerInternal;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.ApprovalObligation;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.OrganizationScopeObligation;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.Obligation;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;

/**
 * Role Manager common functions 
 */

public abstract class RoleManagerCommon 
{
   /**
    * Most methods reset this with getClassName() before logging; createAuthzException reads it
    * without setting it, so it holds whatever an earlier call stored, or null if none.
    */
   private String CLASS_NAME;
   /**
    * initialize() sets this to true on every check, so keys are passed per resource whenever they
    * are given and the resource is not ROLE_CATEGORY.
    */
   protected boolean AUTHZ_PASS_KEY;

   // entity manager
   protected transient EntityManager m_entityManager =  null;
   
   // orchestration engine
   protected transient OrchestrationEngine m_orchEngine = null; 

   protected transient UserManagerInternal m_userManager = null; 
   
   // RoleManagerInternal class
   protected transient RoleManagerInternal m_roleManagerInternal = null;
   
   // RoleCategoryManagerInternal class
   protected transient RoleCategoryManagerInternal  m_roleCategoryManagerInternal = null;
   
   /**
    * Looked up lazily on the first check, then reused for later checks on the same instance.
    */
   private transient AuthorizationService  m_authzOpssService = null;

   /**
    * get the class name.
    * @return <code>String</code> class name
    */
   private String getClassName()
   {
      return getClass().getName();
   }

   /**
    * initialize the class variables.
    */
   private void initialize()
   {
      // Reset on every call, so a value set by a subclass beforehand does not survive a check.
      AUTHZ_PASS_KEY = true;
      if (m_authzOpssService == null)
      {
         m_authzOpssService = (AuthorizationService) Platform.getService(AuthorizationService.class);
      }
   }

   /**
    * Tells whether the authorization check is skipped; it never is.
    * 
    * @return <code>boolean</code> skip the security check.
    */
   protected boolean skipAuthorizationCheck()
   {
      boolean result = false;
      CLASS_NAME = getClassName();
      RoleManagerUtils.debug(CLASS_NAME, "skipAuthorizationCheck", Boolean.valueOf(result));

      return result;
   }

   /**
    * Normalize the action name by replacing the "_" with blank when used
    * in any error or authorization exceptions.
    * 
    * @param action <code>String</code>
    * @return normalized action string - eg: MANAGE CATEGORY
    */
   private String normilizeAction(String action)
   {
      // The first argument of replaceAll is a regex, but "_" has no special meaning in it. For
      // example, "MANAGE_CATEGORY" becomes "MANAGE CATEGORY".
      return action.replaceAll("_", " ");
   }

   /**
    * Convert the Orchestration result object into Role Manager Result object.
    * 
    * @param orchResult the OrchestrationResult result object
    * @return <code>RoleManagerResult</code> result object
    */
   protected RoleManagerResult getRoleManagerResult(OrchestrationResult orchResult)
   {
      String METHOD_NAME = "getRoleManagerResult";
      CLASS_NAME = getClassName();
      long orchID = orchResult.getProcessId();
      RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "orchestration - processId = " + orchID);
      Object result = orchResult.getResult();
      String entityId = null;
      if (result != null)
      {
         // entityId stays null when the orchestration returns no result; the status is "COMPLETED"
         // in every case.
         entityId = result.toString();
      }
      return new RoleManagerResult(entityId, "COMPLETED");
   }

   /**
    * Create and return the <code>AccessDeniedException</code> for the Role entity action, 
    * if there are not access to perform the operation.
    * 
    * @param action the action to be performed by the authenticated user.
    * @return <code>AccessDeniedException</code>
    */
   protected AccessDeniedException createAuthzException(String action)
   {
      return createAuthzException(action, null);
   }

   /**
    * Create and return the <code>AccessDeniedException</code> for the Role entity action, 
    * if there are not access to perform the operation.
    * 
    * @param action the action to be performed by the authenticated user.
    * @param t the exception thrown from lower layer call.
    * @return <code>AccessDeniedException</code>
    */
   protected AccessDeniedException createAuthzException(String action, Throwable t)
   {
      String loggedUser = RoleManagerUtils.getLoggedUser();
      String errCode = "IAM-3054100";
      // Positional message arguments, in order: logged user, action, entity type "Role".
      String[] errData = new String[3];
      errData[0] = loggedUser;
      errData[1] = action;
      errData[2] = "Role";
      String message = LRB.DEFAULT.getString(errCode, (Object[])errData);
      RoleManagerUtils.logger(Level.FINE, CLASS_NAME, "createAuthzException", message);
      message = RoleManagerUtils.getErrorMessage(message, errCode, errData);
      AccessDeniedException adex = null;
      if (null != t)
      {
         adex = new AccessDeniedException(message, t);
      }
      else
      {
         adex = new AccessDeniedException(message);
      }
      adex.setErrorCode(errCode);
      adex.setParameters(errData);
      return adex;
   }

   /**
    * Build the the RequestData object for the set of Role entities specified.
    * Use this method to build the RequestData for the DELETE operation.
    * 
    * @param userKeys the set of users who will be the request beneficeries.
    * @param roleKeys the set of Roles which will be the target entity within RequestData.
    * @return <code>RequestData</code>
    */
   protected RequestData prepareRequestData(Set<String> userKeys, Set<String> roleKeys, String operation) throws Exception
   {
      return prepareRequestData(userKeys, roleKeys, null, operation);
   }
   
   /**
    * Build the the RequestData object for the set of Role entities specified.
    * Use this method to build the RequestData for the ADD or DELETE operation.
    * 
    * @param userKeys the set of users who will be the request beneficeries.
    * @param roleKeys the set of Roles which will be the target entity within RequestData.
    * @param relationshipAttrs optional start and end dates of the relationship
    * @param operation the request operation of each target entity
    * @return <code>RequestData</code>
    */
   protected RequestData prepareRequestData(Set<String> userKeys, Set<String> roleKeys, Map<String,Object> relationshipAttrs, String operation) throws Exception
   {
      RequestBeneficiaryEntity entity = null;
      Set<String> retAttrs = new HashSet<String>(1);
      retAttrs.add(RoleManagerUtils.ROLE_NAME_ATTRIBUTE);
      Role role = null;
      List<RequestBeneficiaryEntity> entities = new ArrayList<RequestBeneficiaryEntity>();
      // Each role key costs one getDetails call that fetches only the name, which becomes the
      // entity subtype.
      for (String roleKey : roleKeys)
      {
         entity = new RequestBeneficiaryEntity();
          entity.setRequestEntityType(OIMType.Role);
         role = RoleManagerUtils.getRoleManagerInternal().getDetails(roleKey, retAttrs);
         entity.setEntitySubType(role.getName());
         entity.setEntityKey(roleKey);
         entity.setOperation(operation);
       
		//Entity Data must be set
	    List<RequestBeneficiaryEntityAttribute> reqBenEntAttrLst = entity.getEntityData();
	    // Only non-null startDate and endDate values are added, and they must be Date instances or
	    // the cast fails.
	    if(relationshipAttrs != null){
	    	if(relationshipAttrs.get("startDate") != null){
		        RequestBeneficiaryEntityAttribute attr = new RequestBeneficiaryEntityAttribute("startDate", (Date)relationshipAttrs.get("startDate"), RequestBeneficiaryEntityAttribute.TYPE.Date);
		        reqBenEntAttrLst.add(attr);
		      }
		      if(relationshipAttrs.get("endDate") != null){
		        RequestBeneficiaryEntityAttribute attr = new RequestBeneficiaryEntityAttribute("endDate", (Date)relationshipAttrs.get("endDate"), RequestBeneficiaryEntityAttribute.TYPE.Date);
		       	  	reqBenEntAttrLst.add(attr);
		      }
	      
	    }
	    
		entities.add(entity);
         }
      	List<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();
      	// With no user keys the request has no beneficiaries, but every role is still looked up.
      	for (String userKey : userKeys)
      	{
	        Beneficiary beneficiary = new Beneficiary("User", userKey);
	        // All beneficiaries share one entities list, so a change to it through one beneficiary
	        // shows in every one.
	        beneficiary.setTargetEntities(entities);
	        beneficiaries.add(beneficiary);
      	}
      	RequestData  data = new RequestData();
      	data.setBeneficiaries(beneficiaries);
      	
		return data;
   }

   /**
    * Check if the authenticated user has access to specific action for the Role feature.
    * This method must be used for actions which uses OPSS has-access or
    * OPSS bulk-has-access API with the specified permission.
    * 
    * @param action the action to be performed by the authenticated user.
    * @return the organization scope obligations, if any.
    * @throws AccessDeniedException  when authenticated user to access the feature.
    */
   protected List<Obligation> hasAccess(PolicyConstants.Resources resourceType, PolicyConstants.Actions action) throws AccessDeniedException
   {
      // An empty key set makes this a feature-level check with no resource key.
      Set<String> keys = new HashSet<String>();
      return hasAccess(keys, resourceType, action);
   }

   /**
    * Check if the authenticated user has access to specific action for the Role feature and the key.
    * 
    * @param key the role key
    * @param action the action to be performed by the authenticated user.
    * @return the organization scope obligations, if any.
    * @throws AccessDeniedException  when authenticated user to access the feature.
    */
   
   protected List<Obligation> hasAccess(String key, PolicyConstants.Resources resourceType, PolicyConstants.Actions action) throws AccessDeniedException
   {
      Set<String> keys = new HashSet<String>();
      keys.add(key);
      return hasAccess(keys, resourceType, action);
   }

   /**
    * Check if the authenticated user has access to the specific action for the Role feature and the keys.
    * 
    * @param keys the set of Roles keys.
    * @param action the action to be performed by the authenticated user.
    * @return the organization scope obligations, if any.
    * @throws AccessDeniedException  when authenticated user to access the feature.
    */
   protected List<Obligation> hasAccess(Set<String> keys, PolicyConstants.Resources resourceType, PolicyConstants.Actions action) throws AccessDeniedException
   {
      String METHOD_NAME = "hasAccess";
      CLASS_NAME = getClassName();
      
	  List<Obligation> obligations =  new ArrayList<Obligation>();

      // A subclass that overrides skipAuthorizationCheck to return true gets an empty list back;
      // the base version always returns false.
      if (skipAuthorizationCheck())
      {
         return obligations;
      }
      initialize();
      long startTime = -1;
      if (RoleManagerUtils.isDebugPerf())
      {
         startTime = RoleManagerUtils.startTime();
      }
      String userKey = RoleManagerUtils.getLoggedUserKey();
      boolean hasAccess = true;
      AuthorizationResult authzResult = null;
      boolean passResourceKey = AUTHZ_PASS_KEY;
      // An empty key set or a ROLE_CATEGORY resource means one check without a resource key.
      if (keys.size() == 0)
      {
         passResourceKey = false;
      }
      // Role category do not pass the resource key
      if (resourceType.equals(PolicyConstants.Resources.ROLE_CATEGORY))
      {
         passResourceKey = false;
      }
      try
      {
         if (passResourceKey)
         {
            // Stops at the first denied key. Obligations are not collected in this branch, so
            // per-key checks always return an empty list.
            for (String key : keys)
            {
               authzResult = m_authzOpssService.hasAccess(userKey, resourceType, key, action);
               if (authzResult == null || !authzResult.isAllowed())
               {
                  hasAccess = false;
               }
			   // Access that is allowed but still needs approval counts as denied here.
			   if (isApprovalRequired(authzResult))
			   {
			      hasAccess = false;
			   }
               if (!hasAccess)
               {
                  // break the flow
                  break;
               }
            }
         }
         else
         {
            authzResult = m_authzOpssService.hasAccess(userKey, resourceType, action);
            if (authzResult == null || !authzResult.isAllowed())
            {
               hasAccess = false;
            }
			if (isApprovalRequired(authzResult))
			{
			   hasAccess = false;
			}

			// Only the organization-scope obligation is kept; other obligations are dropped.
			if (authzResult.hasObligations()) {
				OrganizationScopeObligation scope = (OrganizationScopeObligation)authzResult.getObligation(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId());
				if (scope !=null) {
					obligations.add(scope);
				}
			}
         }
      }
      catch (Exception e)
      {
         RoleManagerUtils.logger(Level.WARNING, CLASS_NAME, METHOD_NAME, e);
         // if there is an exception just throw AccessDeniedException, the 
         // reason is same as hasAccess is false.
         throw new AccessDeniedException(e);
      }
      // The debug text is built only when FINE logging or perf debugging is on. startTime stays -1
      // unless perf debugging was on, and elapsed time is computed only in that case.
      if (RoleManagerUtils.isLoggable(Level.FINE)
            || RoleManagerUtils.isDebugPerf())
      {
         StringBuffer debugMsg = new StringBuffer();
         debugMsg.append(" - userKey = " + userKey);
         if (passResourceKey)
         {
            debugMsg.append(" - keys = " + keys);
         }
         debugMsg.append(" - entityType = " + resourceType);
         debugMsg.append(" - feature = " + resourceType);
         debugMsg.append(" - privilege = " + action);
         debugMsg.append(" - authorized = " + hasAccess);
         RoleManagerUtils.logger(Level.FINE, CLASS_NAME, METHOD_NAME, debugMsg.toString());
         if (RoleManagerUtils.isDebugPerf())
         {
            long elapsed = RoleManagerUtils.elapsedTime(startTime);
            StringBuffer str = new StringBuffer();
            str.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
            str.append(" - ").append(METHOD_NAME).append(debugMsg);
            str.append(" - time = ").append(elapsed);
            System.out.println(str.toString());
         }
      }
      if (!hasAccess)
      {
         String loggedUser = RoleManagerUtils.getLoggedUser();
         String errCode = "IAM-3054100";
         // For example, action id "MANAGE_CATEGORY" shows in the message as "MANAGE CATEGORY".
         String actionStr = normilizeAction(action.getId());
         String[] errData = new String[3];
         errData[0] = loggedUser;
         errData[1] = actionStr;
         errData[2] = resourceType.getId();
         // When keys were checked, the message switches to IAM-3054101 with a fourth argument. It
         // lists the display names of all requested roles, not only the denied one, each followed
         // by a space; keys that resolve to no role are left out.
         if (passResourceKey)
         {
            errCode = "IAM-3054101";
            StringBuffer roleNames = new StringBuffer();
            for (String key : keys)
            {
               Role role = RoleManagerUtils.getRole(key);
               if (role != null)
               {
                  String displayName = RoleManagerUtils.getRoleDisplayName(role);
                  roleNames.append(displayName).append(" ");
               }
            }
            errData = new String[4];
            errData[0] = loggedUser;
            errData[1] = actionStr;
            errData[2] = resourceType.getId();
            errData[3] = roleNames.toString();
         }
         String message = LRB.DEFAULT.getString(errCode, (Object[])errData);
         RoleManagerUtils.logger(Level.FINE, CLASS_NAME, METHOD_NAME, message);
         message = RoleManagerUtils.getErrorMessage(message, errCode, errData);
         AccessDeniedException adex = new AccessDeniedException(message);
         adex.setErrorCode(errCode);
         adex.setParameters(errData);
         throw adex;
      }
	  return obligations;
   }

    /**
     * Single beneficiary and single target form of the bulk check below.
     */
    public void hasRelationshipAccess(PolicyConstants.Resources beneficiaryType, String beneficiaryKey,
		  PolicyConstants.Resources targetType, String targetKey, PolicyConstants.Actions action) throws AccessDeniedException 
    {
	   List<String> beneficiaryKeys = new ArrayList<String>();
	   beneficiaryKeys.add(beneficiaryKey);

	   Set<String> targetKeys = new HashSet<String>();
	   targetKeys.add(targetKey);

	   hasRelationshipAccess(beneficiaryType, beneficiaryKeys, targetType, targetKeys, action);
   }


   public void hasRelationshipAccess(PolicyConstants.Resources beneficiaryType, List<String> beneficiaryKeys, 
		   PolicyConstants.Resources targetType, Set<String> targetKeys, PolicyConstants.Actions action) throws AccessDeniedException
   {
	   final String METHOD_NAME = "hasRelationShipAccess";
	   CLASS_NAME = getClassName();
	   if (skipAuthorizationCheck())
	   {
		   return;
	   }

	   initialize();
	   String subjectId = RoleManagerUtils.getLoggedUserKey();

	   // The target set becomes a list in the set's iteration order.
	   String[] orgKeyArray = targetKeys.toArray(new String[targetKeys.size()]);

	   // One bulk call covers every beneficiary and target key together.
	   AuthorizationResult authzResult = m_authzOpssService.bulkHasAccessRelationship(subjectId, beneficiaryType, 
			 beneficiaryKeys, targetType, Arrays.asList(orgKeyArray), action, true);

	   boolean hasAccess = true;
	   // A null result, a denial and an approval requirement all count as denied.
	   if(authzResult != null && authzResult.isAllowed()){
		   if(isApprovalRequired(authzResult)){
			   hasAccess = false;
		   }
	   }
	   else{
		   hasAccess = false;
	   }

	   if(!hasAccess){
		   String errCode = "IAM-3054101";
		   StringBuffer roleNames = new StringBuffer();
		   // Target keys are resolved as roles only for the message text; keys with no matching
		   // role are omitted.
		   for (String key : targetKeys) {
			   Role role = RoleManagerUtils.getRole(key);
			   if (role != null){
				   String displayName = RoleManagerUtils.getRoleDisplayName(role);
				   roleNames.append(displayName).append(" ");
			   }
		   }
		   String errData[] = new String[4];
		   // Unlike hasAccess, the arguments here are the user key and the raw action id, with
		   // underscores not replaced.
		   errData[0] = subjectId;
		   errData[1] = action.getId();
		   errData[2] = targetType.getId();
		   errData[3] = roleNames.toString();
		   String message = LRB.DEFAULT.getString(errCode, (Object[])errData);
           RoleManagerUtils.logger(Level.FINE, CLASS_NAME, METHOD_NAME, message);
           message = RoleManagerUtils.getErrorMessage(message, errCode, errData);
           AccessDeniedException adex = new AccessDeniedException(message);
           adex.setErrorCode(errCode);
           adex.setParameters(errData);
           throw adex;
	   }
   }
	
	/**
	 * True only when the result carries an approval-required obligation that reports
	 * approvalRequired(); a null result, or one with no obligations, gives false.
	 */
	protected static boolean isApprovalRequired(
		 AuthorizationResult authzResult) {
	   if (authzResult != null && authzResult.hasObligations()) {
		  ApprovalObligation approvalObligation = (ApprovalObligation)authzResult
			.getObligation(PolicyConstants.Obligations.APPROVAL_REQUIRED.getId());
		  return (approvalObligation == null) ? false : approvalObligation
			.approvalRequired();
	   }
	   return false;
	}

   }
