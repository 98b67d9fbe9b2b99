/*
 * Builds EclipseLink stored-procedure calls for user memberships in pending role grants, reusing
 * the role grant provider and swapping in the pending-grant date attribute names. Each builder
 * only assembles and returns a call; running it and reading its two named output arguments are
 * left to the caller. All three calls pass the logged user key and the commit flag "0", and
 * register the same return-code and error-message outputs.
 */
package oracle.iam.oimdataproviders.impl;

import java.util.Date;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.sql.ARRAY;

import org.eclipse.persistence.queries.StoredProcedureCall;

/**
 * Provider that handles the relations between User and PENDING Role Grants. 
 * Inherits all functionality from {@link OIMRoleGrantRelationProvider} and overrides only the methods 
 * that have to be specific for pending roles: the date attributes and the methods that are using
 * the service stored procedures (create/update/delete).
 *
 */
public class OIMPendingRoleGrantRelationProvider extends OIMRoleGrantRelationProvider {
	
	/**
	 * Gives the pending-grant start date attribute in place of the parent's, so inherited code
	 * that reads dates uses pending-grant columns.
	 */
	@Override
	protected String getStartDateAttr() {
		return RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE;
	}

	@Override
	protected String getEndDateAttr() {
		return RoleManagerConstants.PENDING_ROLE_GRANT_END_DATE;
	}
	
	/**
	 * Both key arrays are required, while the request key, request id and dates are sent only when
	 * present, so the procedure falls back on its own defaults for any it does not receive.
	 */
	@Override
	StoredProcedureCall getBulkRolesMemCreate(final String loggedUserKey, 
	        final ARRAY roleKeysArray, final ARRAY userKeysArray, 
	        final ARRAY ruleKeysArray, final String requestId, final String requestKey, 
	        final Date startDate, final Date endDate, 
	        final String returnCodeOutParam, final String errorMessageOutParam) {
	    
	    final StoredProcedureCall spCall = new StoredProcedureCall();
        spCall.setProcedureName("OIM_ROLE_MGMT.BulkPendingRolesMemCreate");
        spCall.addNamedArgumentValue("p_arRoleKey", roleKeysArray);
        spCall.addNamedArgumentValue("p_arUserKeys", userKeysArray);
        // A numeric string such as "42" is bound as Integer 42; null or "" leaves the argument
        // out, and a non-numeric value throws NumberFormatException here before any call is made.
        if (requestKey != null && !"".equals(requestKey)) {
            spCall.addNamedArgumentValue("p_requestKey", Integer.parseInt(requestKey));
            }
        if (requestId != null && !"".equals(requestId)) {
            spCall.addNamedArgumentValue("p_requestId", requestId);
            }
        // A null date adds no argument at all rather than binding a SQL NULL.
        if (startDate != null) {   
            spCall.addNamedArgumentValue("p_startDate", startDate);
            }
        if (endDate != null) {   
            spCall.addNamedArgumentValue("p_endDate", endDate);
            }
        // loggedUserKey must be a numeric string; null or text makes the Long constructor throw
        // NumberFormatException.
        spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
        // Sent as the string "0" on every call this class builds.
        spCall.addNamedArgumentValue("p_isCommit", "0");

        // The caller picks the output names and must read the results back under those same names
        // once the call has run.
        spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
        spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
        // Forces parameter binding, so the values above are sent as bind variables rather than
        // written into the SQL text.
        spCall.setUsesBinding(true);
        
        return spCall;
	}

	/**
	 * The delete call takes only the two key arrays and no request or date arguments.
	 */
	@Override
	StoredProcedureCall getBulkRolesMemDelete(final String loggedUserKey, 
	        final ARRAY roleKeysArray, final ARRAY userKeysArray, 
	        final String returnCodeOutParam, final String errorMessageOutParam) {
	    final StoredProcedureCall spCall = new StoredProcedureCall();
        spCall.setProcedureName("OIM_ROLE_MGMT.BulkPendingRolesMemDelete");
        spCall.addNamedArgumentValue("p_arRoleKey", roleKeysArray);
        spCall.addNamedArgumentValue("p_arUserKeys", userKeysArray);
        spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
        spCall.addNamedArgumentValue("p_isCommit", "0");

        spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
        spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
        spCall.setUsesBinding(true);
        
        return spCall;
	}

	/**
	 * Changes one membership, naming the columns to set in attrColumnArray and their new values in
	 * attrValueArray.
	 */
	@Override
	StoredProcedureCall getSingleRoleMemModify(final String loggedUserKey, 
	        final String roleKey, final String userKey, 
	        final ARRAY attrColumnArray, final ARRAY attrValueArray, 
	        final String returnCodeOutParam, final String errorMessageOutParam) {
	    final StoredProcedureCall spCall = new StoredProcedureCall();
        spCall.setProcedureName("OIM_ROLE_MGMT.SinglePendingRoleMemModify");
        // roleKey and userKey are parsed to Long, so each must be a numeric string or a
        // NumberFormatException is thrown.
        spCall.addNamedArgumentValue("p_intParentRoleKey", new Long(roleKey));
        spCall.addNamedArgumentValue("p_intChildUserKey", new Long(userKey));
        spCall.addNamedArgumentValue("p_arColumnlist", attrColumnArray);
        spCall.addNamedArgumentValue("p_arColumnValue", attrValueArray);
        spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
        spCall.addNamedArgumentValue("p_isCommit", "0");

        spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
        spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
        spCall.setUsesBinding(true);
        
        return spCall;
	}
}
