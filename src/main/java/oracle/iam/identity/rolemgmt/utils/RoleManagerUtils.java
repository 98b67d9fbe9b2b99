package oracle.iam.identity.rolemgmt.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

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
}
