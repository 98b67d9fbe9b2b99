/*
 * Before an organization operation runs, loads the organization's current state and stores it in
 * the orchestration's inter-event data under CURRENT_ORG, so later handlers can compare old and
 * new values. The single-entity execute does this for every operation except CREATE, and for
 * MODIFY it also drops a parent-key parameter that would not change the parent. The bulk execute
 * stores an array of loaded organizations instead. Both paths go through lookupOrg, which reads
 * every attribute named in the Organization entity definition, and neither lets a lookup failure
 * fail the operation.
 */
package oracle.iam.identity.orgmgmt.impl.handlers;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.OrganizationModificationException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Preprocess handler that stores the current organization in the
 * inter-event data
 *
 *
 */
public class OrganizationPreProcessHandler implements PreProcessHandler {
    
    /**
     * Inter-event data key. It holds one Identity for a single operation and an Identity array for
     * a bulk one, so readers must know which execute stored it.
     */
    private final static String CURRENT_ORG_ATTR = "CURRENT_ORG"; //No I18N
        
	public OrganizationPreProcessHandler() {
       
	} //end --- OrganizationPreProcessHandler() ---
	
	/**
	 * Always reports that nothing was cancelled; compensate and initialize do nothing.
	 */
	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		
	}

	@Override
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
	        
		// CREATE is skipped because there is no stored organization yet to read.
		if(!orchestration.getOperation().equals("CREATE")) {  //No I18N		    
		  String orgKey = orchestration.getTarget().getEntityId();		  
		  if(orgKey!=null) {
				try {
					Identity org = lookupOrg(orchestration, orgKey);
					HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
					// The map is created and attached when absent, so the stored organization is
					// available to later handlers of the same orchestration.
					if(interEventData==null) {
						interEventData = new HashMap<String, Serializable>();
						orchestration.setInterEventData(interEventData);
					}
					interEventData.put(CURRENT_ORG_ATTR, org);
					//Attempt to check if there is no change in the organization parent key
					if (orchestration.getOperation().equals("MODIFY")) {
					    try {
					    Object oldParentKey = org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
					    String newParentKey = (String) orchestration.getParameters().get(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
					    if (oldParentKey == null) {
					        if (newParentKey == null) {
					            orchestration.getParameters().remove(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
					        }
					    } else if (oldParentKey.toString().equals(newParentKey)) {
					        orchestration.getParameters().remove(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
					    }
					    } catch (Exception ex) {
					        // This wrapped exception does not leave execute: the outer catch logs
					        // it as a warning. The orchestration then continues with the parameter
					        // map as it stood when the failure happened.
					        OrganizationModificationException ome = new OrganizationModificationException(ex.getMessage(), ex);
					        throw ome;
					    }
					 }
				} catch(Exception e) {
					  Log.LOGGER.log(Level.WARNING, "IAM-3051000", new Object[]{orgKey,getStackTrace(e)}); // LOG WARNING SO NOT TO FAIL THE OPERATION		
				}	
		  }
		} // if	
	  return new EventResult();
	}	  
	
	/**
	 * The stored array has one slot per requested key, in request order. A key whose lookup fails
	 * leaves null in its slot, because lookupOrg returns null instead of throwing. Nothing is
	 * stored when the key list is null or empty.
	 */
	@Override
	public BulkEventResult execute(long processId, long eventId,
	        BulkOrchestration orchestration)  {
	
	 String[] orgKeys = orchestration.getTarget().getAllEntityId();
	 if(orgKeys!=null && orgKeys.length>0) {
		 Identity[] users = new Identity[orgKeys.length];
		int i=0;
		for(String orgKey : orgKeys) {
			try {
				Identity org = lookupOrg(orchestration, orgKey);			
				users[i++] = org;
			} catch(Exception e) {				
				  // LOG WARNING SO NOT TO FAIL THE ENTIRE BULK OPERATION!!!
				  Log.LOGGER.log(Level.WARNING, "IAM-3051000", new Object[]{orgKey,getStackTrace(e)});		 
			}
		}
		HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
		if(interEventData==null) {
			interEventData = new HashMap<String, Serializable>();
			orchestration.setInterEventData(interEventData);			
		}
		interEventData.put(CURRENT_ORG_ATTR, users);
	
	 }// if(orgKeys!=null && orgKeys.length>0) {
     return new BulkEventResult();
	}
	
	@Override
	public void initialize(HashMap<String, String> parameters) {
		
	}

	/**
	 * Renders the exception's full stack trace as a string so it can be passed as a log parameter.
	 */
	private String getStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();		
	}
	
	/**
	 * Returns an Organization built from the entity's ID, with every attribute named in the entity
	 * definition copied in. It returns null when the key is null or when the definition or entity
	 * lookup throws; such failures are logged at SEVERE with the full stack trace and not
	 * rethrown.
	 */
	private Identity lookupOrg(AbstractGenericOrchestration orchestration, String orgKey) {

		Identity org = null;
	    if (orgKey != null) {
	      try {
	    	 Set<String> orgAttributes =  getUserAttributes();  // get the organization attributes dynamically from the entity definition
	 	     EntityManager entityManager = (EntityManager) Platform.getService(EntityManager.class);
	         final Entity orgEntity = entityManager.findEntity(orchestration.getTarget().getType(), orgKey, orgAttributes);
	         org = new Organization(orgEntity.getID()); // No I18N
	         for(String attrName : orgAttributes) {
	           org.setAttribute(attrName, orgEntity.getAttribute(attrName));
	         }
	      } catch (Exception e) { 	     
	    	  Log.LOGGER.log(Level.SEVERE, "IAM-3051000", new Object[]{orgKey,getPrintableStackTrace(e)});   
	      }
	    }
	    return org;		
	  }
	

	 /**
	  * Returns a new HashSet of the attribute names in the Organization entity definition, so each
	  * lookup asks for every defined attribute.
	  */
	 private Set<String> getUserAttributes() {
	    	
	    	EntityDefinition entityDef = null;
	    	try {
	    		EntityManager entityManager = (EntityManager) Platform.getService(EntityManager.class);
	    		entityDef = entityManager.getEntityDefinition("Organization");
	    	} catch (NoSuchEntityException e) {
	    		Log.LOGGER.log(Level.SEVERE, "IAM-3051056");    		
	    	}
	    	Set<String> attrs =  entityDef.getAttributeNames();
	    	return (new HashSet<String>(attrs));
	    }	


	 	/**
	 	 * Same rendering as getStackTrace; lookupOrg uses it for its SEVERE log.
	 	 */
	 	private String getPrintableStackTrace(Exception e) {
	 		StringWriter sw = new StringWriter();
	 		e.printStackTrace(new PrintWriter(sw));
	 		return sw.toString();		  
	 	}	 
		
} //end --- OrganizationPreProcessHandler ---
