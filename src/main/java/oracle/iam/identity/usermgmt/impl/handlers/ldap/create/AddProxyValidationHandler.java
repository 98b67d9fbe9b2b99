/*
 * Checks a new proxy request before it is created. It loads the orchestration parameters into
 * inherited fields through setup, then runs the user, date, multiple-proxy and recursive-proxy
 * checks in that order. Any of these checks may stop the event by throwing a validation exception.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.create;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.identity.usermgmt.impl.handlers.base.ProxyValidationHandler;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;

public class AddProxyValidationHandler extends ProxyValidationHandler
{

	@SuppressWarnings("unchecked")
	public void validate(long processid, long eventid, Orchestration orchestration)
			throws ValidationException, ValidationFailedException
	{			
		HashMap<String, Serializable> contextParams = orchestration.getParameters();	
		// setup must run first because every check below reads the fields it loads, such as the
		// logins, statuses and dates.
		setup(contextParams);
		validateUsers(originalUserEntityId, 	newProxyUserEntityId, originalUserLogin, 
									newProxyUserLogin, originalUserStatus, newProxyUserStatus);
		
		validateDates(newProxyStartDate, newProxyEndDate, newProxyUserStartDate,
				newProxyUserEndDate, newProxyUserLogin);
		// The overlap check receives null as its last argument. The recursive check follows with
		// the same proxy window and the two logins.
		validateMultipleProxyCondition(newProxyStartDate, newProxyEndDate,	originalUserLogin,newProxyUserLogin, null);
		validateRecursiveProxyCondition(newProxyStartDate, newProxyEndDate, originalUserLogin, newProxyUserLogin);
	}

			
}
