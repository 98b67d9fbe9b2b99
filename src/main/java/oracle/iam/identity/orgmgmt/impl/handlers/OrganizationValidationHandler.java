/*
 * Validates each organization of a bulk orchestration through the subclass's single-entity
 * validate and reports the outcome as a whole. The bulk validate walks the target IDs in order,
 * passes control parameters only for DELETE, and collects the successful IDs and the per-ID
 * failures. It throws one bulk exception when any ID failed. The static helpers query child
 * organizations, members and status through OrgMgrUtil searches or the internal organization
 * manager service.
 */
package oracle.iam.identity.orgmgmt.impl.handlers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.OrganizationBulkValidationFailedException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.OrganizationValidationResult;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * <code>OrganizationValidationHandler</code> class is an abstract base class
 * to all validation handlers that corresponds to organization life cycle
 * operations. It implements the <code>ValidationHandler</code> interface,
 * validates each entity of a bulk orchestration and reports the failed
 * entities together with the successful ones.
 *
 *
 */
public abstract class OrganizationValidationHandler 
	implements ValidationHandler {
	
	/**
	 * The default Constructor.
	 */
	public OrganizationValidationHandler() {
		super();
	} //end --- OrganizationValidationHandler() ---

	
    /**
     * True when at least one organization with Active status names orgKey as its parent. The two
     * criteria are ANDed, so inactive children are not counted, and only the ID attribute is
     * fetched.
     */
    public static boolean hasSubOrgs(final String orgKey)
        throws OrganizationManagerException {
      SearchCriteria criteria = new SearchCriteria(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId(), orgKey, SearchCriteria.Operator.EQUAL);
      SearchCriteria statusCriterion=new SearchCriteria(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId(),OrganizationManagerConstants.AttributeValue.ORG_STATUS_ACTIVE.getId(),SearchCriteria.Operator.EQUAL);
       criteria = new SearchCriteria(criteria,statusCriterion, SearchCriteria.Operator.AND);
      Set<String> retAttrs = new HashSet<String>();
      retAttrs.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
      final List<Entity> subOrgs = OrgMgrUtil.findEntities(criteria, retAttrs);
      return (subOrgs.size()>0)?true:false;
    }
    
    
    /**
     * True when getOrganizationMembers returns any member, called with no filter or config
     * parameters. When the caller may not view the members, the AccessDeniedException is logged at
     * FINE and the method answers false, so a denied check reads the same as an organization with
     * no members.
     */
    public static boolean hasUsers(final String orgKey)
        throws OrganizationManagerException {
      Set<String> retAttrs = new HashSet<String>();
      retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
      OrganizationManagerInternal orgMgr = (OrganizationManagerInternal) Platform.getService(OrganizationManagerInternal.class);
      List<User> users = null;
      try {
          users = orgMgr.getOrganizationMembers(orgKey, retAttrs, null, null);
          return (users.size()>0)?true:false;
      } catch (AccessDeniedException e) {
          Log.LOGGER.log(Level.FINE,"No access to view Organization members for org "+orgKey, e);
          return false;
      }
    }
    

	/**
	 * Reads only the status attribute of the organization with the given key and returns it as a
	 * string; lookup errors from OrgMgrUtil propagate.
	 */
	public static String getStatus(String orgKey)
			throws OrganizationManagerException {
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());
		Entity org=OrgMgrUtil.findEntity(orgKey,retAttrs);
		return (String)org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());
	}
    
  /**
   * Same as hasUsers(String), but the caller's criteria narrow which members count; an access
   * denial again yields false.
   */
  public static boolean hasUsers(final String orgKey, SearchCriteria scrt) throws OrganizationManagerException {
    Set<String> retAttrs=new HashSet<String>();
    retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
    OrganizationManagerInternal orgMgr=(OrganizationManagerInternal)Platform.getService(OrganizationManagerInternal.class);
    List<User> users=null;
    try {
      users=orgMgr.getOrganizationMembers(orgKey,retAttrs,scrt,null);
      return(users.size()>0)?true:false;
    } catch(AccessDeniedException e) {
      Log.LOGGER.log(Level.FINE,"No access to view Organization members for org "+orgKey,e);
      return false;
    }
  } 
  
  /**
   * Answers through the manager's hasStaticUserMembers for orgKey; an access denial is logged at
   * FINE and yields false.
   */
  public static boolean hasStaticUsers(final String orgKey, SearchCriteria scrt) throws OrganizationManagerException {
    OrganizationManagerInternal orgMgr=(OrganizationManagerInternal)Platform.getService(OrganizationManagerInternal.class);
    try {
      return orgMgr.hasStaticUserMembers(orgKey);
    } catch(AccessDeniedException e) {
      Log.LOGGER.log(Level.FINE,"No access to view Organization members for org "+orgKey,e);
      return false;    
    }
  }
    
  /**
   * ANDs the caller's criteria with a parent-key match, so unlike hasSubOrgs(String) any status
   * filter must come from scrt. Returns true when at least one child matches.
   */
  public static boolean hasSubOrgs(final String orgKey, SearchCriteria scrt) throws OrganizationManagerException {
    SearchCriteria criteria=new SearchCriteria(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId(),orgKey,SearchCriteria.Operator.EQUAL);
    Set<String> retAttrs=new HashSet<String>();
    SearchCriteria newscrt=new SearchCriteria(scrt,criteria,SearchCriteria.Operator.AND);
    retAttrs.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
    final List<Entity> subOrgs=OrgMgrUtil.findEntities(newscrt,retAttrs);
    return(subOrgs.size()>0)?true:false;
  }     
	
    /**
     * Example: IDs [A, B, C] where B fails validation give success [A, C] and failures {B}, and an
     * OrganizationBulkValidationFailedException carrying both is thrown. If every ID passes, the
     * method returns normally.
     */
    @Override
	public void validate(long processId, long eventId, BulkOrchestration orchestration)
			throws ValidationException, ValidationFailedException {

			OrchestrationTarget target = orchestration.getTarget();
			String[] entityIds = target.getAllEntityId();
			String operation = orchestration.getOperation();
			HashMap<String, Serializable>[] params = orchestration.getBulkParameters();
			Map<String, ValidationFailedException> failures = new HashMap<String, ValidationFailedException>();
			List<String> success = new ArrayList<String>();
			OrganizationValidationResult result = null;

			try {	              
              Set<String> retAttrs=new HashSet<String>();
              retAttrs.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
              retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());

          for (int i = 0; i < entityIds.length; i++) {
            try {
               Map<String, Serializable> controlParams = null;
               // Bulk parameters are matched to entity IDs by index, so params[i] belongs to
               // entityIds[i]. Other operations pass null to the subclass.
               if (operation.equals((OrganizationManagerConstants.Operations.DELETE).toString())) {
                 controlParams = params[i];
               }
              validate(entityIds[i],controlParams);     
              success.add(entityIds[i]);
            } catch (ValidationFailedException e) {
              failures.put(entityIds[i], e);
            }
          }

			} catch (Exception e) {
				// Any exception other than a per-entity ValidationFailedException stops the whole
				// loop. It is rethrown as a plain ValidationFailedException with only the message,
				// and the results gathered so far are discarded.
				Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validate", "IAM-3050009");
				throw new ValidationFailedException(e.getMessage());
			}
          
            // This check sits outside the try, so the bulk exception is not caught and rewrapped
            // by the generic handler above. Failures are keyed by ID, so a repeated ID keeps only
            // its last exception.
            if (failures.size()> 0){
              Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validate", "IAM-3051001", new Object[]{failures.keySet()});
              final OrganizationBulkValidationFailedException ex = new OrganizationBulkValidationFailedException(success,failures);
              ex.setErrorCode("IAM-3051001");
              throw ex;
             }

	} //end validate method
	
	 /**
	 * This method implements the specific code to validate the entity through
	 * out the validation BO Handler and implemented by derived specific
	 * operation handler classes
	 *
	 * @param entityKey
	 *            -- Identifier of the Entity
	 * @param parameters
	 *            -- Control Parameters required for execution
	 */
    protected abstract void validate(String entityKey,Map<String, Serializable> parameters)
            throws ValidationFailedException;
}
