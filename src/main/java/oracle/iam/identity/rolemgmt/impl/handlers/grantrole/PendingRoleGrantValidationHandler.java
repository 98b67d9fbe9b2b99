/*
 * Checks create, modify and delete orchestrations on pending role-to-user grants before they run,
 * and throws ValidationFailedException to stop any that fail. Both ValidationHandler entry points
 * hand off to the shared validate. That method fills parallel user and role key lists through
 * RoleGrantActionHandler.loadKeys, loads the matching entities, and then branches on the operation
 * name. Create checks dates, existing or pending grants, the "All Users" restriction and user
 * status. Modify compares new dates with the stored pending relationship, and delete requires an
 * existing pending grant. The only shared state is the static set of operation names, filled once
 * when the class loads.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.LocaleUtil;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class PendingRoleGrantValidationHandler implements ValidationHandler
{
	/**
	 * Error code used when any exception other than ValidationFailedException escapes the checks;
	 * the outer catch wraps that exception with this code.
	 */
	private static final String validationErrorCode = "IAM-3056165";
    /**
     * Membership is tested with case-sensitive contains, so an operation that differs only in case
     * returns before any check, although the branches below compare ignoring case.
     */
    private static Set<String> operationSuppored = new HashSet<String>();
	
	static
	{
		operationSuppored.add("CREATE");
		operationSuppored.add("MODIFY");
		operationSuppored.add("DELETE");
	}
	
	/**
	 * The handler reads no configuration, so the supplied map is ignored.
	 */
	@Override
	public void initialize(HashMap<String, String> config) 
	{
	
	}

	/**
	 * Single-event entry; the label passed on only tags log lines, and the orchestration is logged
	 * only if validation did not throw.
	 */
	@Override
	public void validate(long processId, long eventId, Orchestration orchestration) 
	{
		final String METHOD_NAME = "validate";
		
		validate(METHOD_NAME, processId, eventId, orchestration);
		
		// Active Data Logging after validation has completed
		Utils.logOrchestration(orchestration, "RoleGrantValidationActionHandler");
	}
	
	/**
	 * Bulk entry; same flow as the single one, but the modify date checks below are skipped for
	 * bulk orchestrations.
	 */
	@Override
    public void validate(long processId, long eventId, BulkOrchestration orchestration) 
    {
		final String METHOD_NAME = "validate (bulk)";
		
		validate(METHOD_NAME, processId, eventId, orchestration);
		
		// Active Data Logging after validation has completed
		Utils.logOrchestration(orchestration, "RoleGrantValidationActionHandler");

    }
	
	/**
	 * Shared body for both entry points; METHOD_NAME is only a label for log output.
	 */
	public void validate(String METHOD_NAME, long processId, long eventId, AbstractGenericOrchestration orchestration) 
	{
		String operation;
		String relationType;
		
		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] {processId, eventId });
		
		// Only reported by the closing log call.
		EventResult result = new EventResult();
		
		try
		{
			OrchestrationTarget target = orchestration.getTarget();
			relationType = target.getType();
			operation = orchestration.getOperation();

			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "relation type = " + relationType);
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
	
			relationType = "PendingRoleUser"; 
			
			// Returning here from inside the try skips the closing loggerEnd call.
			if (!operationSuppored.contains(operation))
			{
				return;
			}
			
			List<String> userKeys = new ArrayList<String>();		   
			List<String> roleKeys = new ArrayList<String>();
			
			// Fills both lists in place; later code reads userKeys.get(i) together with
			// roleKeys.get(i), so index i of each list is taken as one grant.
			RoleGrantActionHandler.loadKeys(userKeys, roleKeys, this.getClass().getName(), METHOD_NAME, orchestration);
			
			// These are sets with no tie to key order, so taking iterator().next() for display
			// names only names the right pair when a single role and user are involved.
			Set<Entity> roles = RoleManagerUtils.getRoleEntities(roleKeys);
			Set<Entity> users = RoleManagerUtils.getUserEntities(userKeys);

			// "All Users" role key, used to keep xelsysadm out of that role
			String allUsersKey = RoleManagerUtils.getAllUsersRoleKey();

			RoleManagerInternal m_roleManagerInternal = RoleManagerUtils.getRoleManagerInternal();

			if (operation.equalsIgnoreCase("CREATE"))
			{	
				HashMap<String, Object> data = RoleManagerUtils.getParameters(orchestration);
				Date startDate = (Date)data.get("startDate");
				Date endDate = (Date)data.get("endDate");
				
				Calendar cal = Calendar.getInstance();
				Date currentDate = cal.getTime();
				
				// Rejects an end date already past, or one before the start date. Example: end =
				// now + 2 days with start = now + 5 days fails the second test, while a null start
				// with a future end passes.
				if ((endDate != null && endDate.before(currentDate)) ||
						(startDate != null && endDate != null && endDate.before(startDate))) 
						
				{
					String errCode = "IAM-3056169";
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// endDate cannot be null here because both failing conditions require it.
					String endDateStr = format.format(endDate);
					Object[] errData = new Object[] { endDateStr };
					
					RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, errData);
					throw RoleManagerUtils.createValidationFailedException(errCode, errData);
				}
				
				/**
				 * only a single role-to-user grant is checked for an existing or pending grant
				 */
				if (roleKeys.size() == 1) 
				{
					// The existing-grant test runs first, so a pair that is both granted and
					// pending reports the granted error. userKeys.get(0) assumes at least one user
					// key accompanies the single role key.
					if (m_roleManagerInternal.isRoleGranted(roleKeys.get(0), userKeys.get(0), false))
					{
						String errCode = "IAM-3056133";
						String roleDisplayName = RoleManagerUtils.getRoleDisplayName(roles.iterator().next());
						String userDisplayName = RoleManagerUtils.getUserDisplayName(users.iterator().next());
						Object[] errData = new Object[] { roleDisplayName, userDisplayName };
						
						RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, errData);
						throw RoleManagerUtils.createValidationFailedException(errCode, errData);
					}
					else if (m_roleManagerInternal.isPendingRoleGrant(roleKeys.get(0), userKeys.get(0)))
					{
						String errCode = "IAM-3056167";
						String roleDisplayName = RoleManagerUtils.getRoleDisplayName(roles.iterator().next());
						String userDisplayName = RoleManagerUtils.getUserDisplayName(users.iterator().next());
						Object[] errData = new Object[] { roleDisplayName, userDisplayName };
						
						RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, errData);
						throw RoleManagerUtils.createValidationFailedException(errCode, errData);
					}

				}

				String userLogin = null;
				String userDisplayName = null;

				for(int i=0; i < userKeys.size(); i++) 
				{
					String roleKey = roleKeys.get(i);
					String userKey = userKeys.get(i);

					// Linear scan matching each entity ID to the current key to get that user's
					// login and display name.
					for (Entity user : users)
					{
						if (user.getID().equals(userKey))
						{
							userLogin = (String)user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId());
							userDisplayName =
									LocaleUtil.getStringValue(user.getAttribute(UserManagerConstants.AttributeName.DISPLAYNAME.getId()));

							break;
						}
					}

					/**
					 * xelsysadm user cannot be part of "All Users"
					 */
					if (userLogin != null && userLogin.equalsIgnoreCase("xelsysadm") && roleKey.equals(allUsersKey)) 
					{
						// The error data carries the literal role label rather than the role
						// entity's display name.
						String errCode = "IAM-3056152";
						Object[] errData = new Object[] { "All Users", userDisplayName };

						RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
								METHOD_NAME, errCode, errData);

						throw RoleManagerUtils.createValidationFailedException(errCode, errData);
					}
				}						

				// Gathers the login of every user whose status differs from the active value; a
				// null status also counts as not active.
				List<String> disabledDeleteUsersLogin = new ArrayList<String>();
				String status = null;
				userLogin = null;

				for (Entity user : users)
				{
					status = (String)user.getAttribute(UserManagerConstants.AttributeName.STATUS.getId());
					userLogin = (String)user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId());

					if (!UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId().equals(status))
					{
						disabledDeleteUsersLogin.add(userLogin);
					}
				}

				// All non-active logins go into one error, but only the first collected role name
				// is reported, and which role comes first depends on the set's iteration order.
				if (disabledDeleteUsersLogin.size() > 0 && roleKeys.size() > 0)
				{
					List<String> roleNames = new ArrayList<String>();

					for (Entity role : roles)
					{
                        String roleName = LocaleUtil.getStringValue(role.getAttribute(RoleManagerConstants.RoleAttributeName.NAME.getId()));
                        roleNames.add(roleName);
					}

					String errCode = "IAM-3056142";
					Object[] errData = new Object[] { roleNames.get(0), disabledDeleteUsersLogin };

					RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
							METHOD_NAME, errCode, errData);

					throw RoleManagerUtils.createValidationFailedException(errCode, errData);
				}
			}
			else if (operation.equalsIgnoreCase("MODIFY"))
			{
				// Date rules apply only to single orchestrations with one role; bulk modifies pass
				// unchecked.
				if (orchestration instanceof Orchestration)
				{
					if (roleKeys.size() == 1)
					{
						try 
						{
							// If the stored pending relationship cannot be read, the exception
							// falls to the catch below and is reported as a missing pending grant
							// rather than with the generic code.
							Relationship relationship = m_roleManagerInternal.getPendingRoleUserRelationshipAttributes(roleKeys.get(0),
									                                                                                   userKeys.get(0),
									                                                                                   null);
							
							HashMap<String, Object> data = RoleManagerUtils.getParameters(orchestration);
							Date startDate = (Date)data.get("startDate");
							Date endDate = (Date)data.get("endDate");	
						
							Calendar cal = Calendar.getInstance();
							cal.getTime();
							
							Date existingStartDate = (Date)relationship.getAttribute(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE);
							Date existingEndDate = (Date)relationship.getAttribute(RoleManagerConstants.PENDING_ROLE_GRANT_END_DATE);
							
							// Four rejection rules: new end before stored start; new end before
							// new start; a new start when none is stored; new start after stored
							// end. Example: stored start S and stored end S + 10 days with new
							// start S + 12 days fails the fourth rule.
							if ((endDate != null && existingStartDate != null && endDate.before(existingStartDate)) ||
									(startDate != null && endDate != null && endDate.before(startDate))            ||
									(existingStartDate == null && startDate != null)                               ||
									(existingEndDate != null && startDate != null && startDate.after(existingEndDate))) 
									
							{
								String errCode = "IAM-3056170";
								DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								// Empty strings stand in for absent dates, since the third rule
								// can fire with no end date given.
								String endDateStr = "";
								if (endDate != null) {
									endDateStr = format.format(endDate);
								}
								String startDateStr = "";
								if (startDate != null) {
									startDateStr = format.format(startDate);
								}
								Object[] errData = new Object[] { startDateStr, endDateStr };
								
								RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, errData);
								throw RoleManagerUtils.createValidationFailedException(errCode, errData);
							}
							
						}
						catch(ValidationFailedException e)
						{
							// Rethrown first so this handler's own failure is not caught and
							// remapped by the general catch below.
							throw e;
						}
						catch(Exception e)
						{
							String errCode = "IAM-3056168";
							String roleDisplayName = RoleManagerUtils.getRoleDisplayName(roles.iterator().next());
							String userDisplayName = RoleManagerUtils.getUserDisplayName(users.iterator().next());
							Object[] errData = new Object[] { roleDisplayName, userDisplayName };
							
							RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, errData);
							throw RoleManagerUtils.createValidationFailedException(errCode, errData);
						}

					}
				}
			}
			else if (operation.equalsIgnoreCase("DELETE"))
			{
				// Delete needs the pair to have a pending grant; with more than one role key no
				// check is made.
				if (roleKeys.size() == 1)
				{
					if (!m_roleManagerInternal.isPendingRoleGrant(roleKeys.get(0), userKeys.get(0)))
					{
						String errCode = "IAM-3056168";
						String roleDisplayName = RoleManagerUtils.getRoleDisplayName(roles.iterator().next());
						String userDisplayName = RoleManagerUtils.getUserDisplayName(users.iterator().next());
						Object[] errData = new Object[] { roleDisplayName, userDisplayName };
						
						RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, errData);
						throw RoleManagerUtils.createValidationFailedException(errCode, errData);
					}
				}

			}

		}
		catch (ValidationFailedException e)
		{
			// Validation failures from any branch pass through unchanged.
			throw e;
		}
		catch (Exception e)
		{
			// Any other error, such as a failed entity lookup, is logged and wrapped with the
			// generic validation code.
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, validationErrorCode, e);
			throw RoleManagerUtils.createValidationFailedException(e, validationErrorCode);
		}

		// Reached only when a supported operation passes every check.
		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);
	}

}
