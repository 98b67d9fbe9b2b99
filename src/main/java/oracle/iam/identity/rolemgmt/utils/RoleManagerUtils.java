package oracle.iam.identity.rolemgmt.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logging and timing helpers of the role services and the relation providers.
 */
public class RoleManagerUtils {

	private static final Logger LOGGER = SuperLogger.getLogger("oracle.iam.identity.rolemgmt");

	public static void logger(Level level, String className, String methodName, String message) {
		LOGGER.logp(level, className, methodName, message);
	}

	public static void logger(Level level, String className, String methodName, Throwable t) {
		LOGGER.logp(level, className, methodName, t.getMessage(), t);
	}

	/** True when the role services' logger logs FINE. */
	public static boolean isDebug() {
		return LOGGER.isLoggable(Level.FINE);
	}

	/** True when system property "rolemgmt.debugPerf" is "true". */
	public static boolean isDebugPerf() {
		return Boolean.getBoolean("rolemgmt.debugPerf");
	}

	public static void debug(String message) {
		LOGGER.fine(message);
	}

	public static void debug(String className, String methodName, Object message) {
		LOGGER.logp(Level.FINE, className, methodName, String.valueOf(message));
	}

	public static long startTime() {
		return System.currentTimeMillis();
	}

	/** Milliseconds since startTime. */
	public static long elapsedTime(long startTime) {
		return System.currentTimeMillis() - startTime;
	}

	public static String timestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	public static void logger(Level level, String className, String methodName, String message, Throwable t) {
		LOGGER.logp(level, className, methodName, message, t);
	}

	public static void debug(String methodName, String message) {
		LOGGER.logp(Level.FINE, null, methodName, message);
	}

	public static void loggerBegin(String className, String methodName, Object[] params) {
		LOGGER.entering(className, methodName, params);
	}

	public static void loggerEnd(String className, String methodName, Object result) {
		LOGGER.exiting(className, methodName, result);
	}

	/** A copy of the orchestration's parameters, context values unwrapped. */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> getParameters(Orchestration orchestration) {
		return UserMgrUtil.getParamsList(new HashMap[] { orchestration.getParameters() })[0];
	}

	/** Copies of the bulk orchestration's parameters, one map a target key, context values unwrapped. */
	public static HashMap<String, Object>[] getParameters(BulkOrchestration orchestration) {
		return UserMgrUtil.getParamsList(orchestration.getBulkParameters());
	}

	/** The criteria (if any) joined with a test for active users. */
	public static SearchCriteria appendActiveUsersCriteria(SearchCriteria criteria) {
		SearchCriteria active = new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(),
				UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId(), SearchCriteria.Operator.EQUAL);
		return criteria == null ? active : new SearchCriteria(criteria, active, SearchCriteria.Operator.AND);
	}

	/** The failure of a role handler's event: the bundle's text of the code, caused by e. */
	public static EventFailedException createEventFailedException(Exception e, String methodName, String errorCode) {
		EventFailedException efe = new EventFailedException(LRB.DEFAULT.getString(errorCode, methodName), e);
		efe.setErrorCode(errorCode);
		return efe;
	}
}
