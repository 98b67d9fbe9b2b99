package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.utils.BPELUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;

/**
 * Base for proxy validation handlers. setup reads the parameters that ProxyActionHandler.setup
 * reads and looks up the two users (status; the proxy user's "Start Date" and "End Date" when the
 * User entity has them); each check throws ValidationFailedException.
 */
public abstract class ProxyValidationHandler implements ValidationHandler {

	protected String originalUserEntityId, newProxyUserEntityId, originalUserLogin, newProxyUserLogin;
	protected String originalUserStatus, newProxyUserStatus;
	protected Date newProxyStartDate, newProxyEndDate, newProxyUserStartDate, newProxyUserEndDate;
	protected String proxyId;

	public void initialize(HashMap<String, String> parameters) {
	}

	/** Proxies are not changed in bulk: nothing to check. */
	public void validate(long processId, long eventId, BulkOrchestration orchestration) {
	}

	/** Every field is set anew: a missing key or user leaves its fields null. */
	public void setup(HashMap<String, Serializable> contextParams) {
		originalUserEntityId = (String) contextParams.get("pxyOriginalUserEntityId");
		newProxyUserEntityId = (String) contextParams.get("pxyProxyUserEntityId");
		originalUserLogin = (String) contextParams.get("pxyOrigUserLogin");
		newProxyUserLogin = (String) contextParams.get("pxyProxyUserLogin");
		newProxyStartDate = (Date) contextParams.get("proxystartdate");
		newProxyEndDate = (Date) contextParams.get("proxyenddate");
		proxyId = (String) contextParams.get("proxykey");
		Entity original = findUser(originalUserEntityId);
		Entity proxy = findUser(newProxyUserEntityId);
		originalUserStatus = original == null ? null : (String) original.getAttribute("Status");
		newProxyUserStatus = proxy == null ? null : (String) proxy.getAttribute("Status");
		newProxyUserStartDate = proxy == null ? null : (Date) proxy.getAttribute("Start Date");
		newProxyUserEndDate = proxy == null ? null : (Date) proxy.getAttribute("End Date");
	}

	private static Entity findUser(String userKey) {
		try {
			return userKey == null ? null : UserMgrUtil.findEntity(userKey, null);
		} catch (UserManagerException e) {
			return null;
		}
	}

	/**
	 * The original user must exist and not be deleted, the proxy user must be active, and the two
	 * must differ (IAM-3050162, a self proxy).
	 */
	protected void validateUsers(String originalUserEntityId, String proxyUserEntityId, String originalUserLogin,
			String proxyUserLogin, String originalUserStatus, String proxyUserStatus) throws ValidationFailedException {
		if (originalUserStatus == null
				|| originalUserStatus.equals(UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId())) {
			throw UserManagerUtils.createValidationFailedException("IAM-3050163", new Object[] { originalUserLogin, originalUserStatus });
		}
		if (!UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId().equals(proxyUserStatus)) {
			throw UserManagerUtils.createValidationFailedException("IAM-3050163", new Object[] { proxyUserLogin, proxyUserStatus });
		}
		if (originalUserEntityId.equals(proxyUserEntityId)) {
			throw UserManagerUtils.createValidationFailedException("IAM-3050162", new Object[] { originalUserLogin });
		}
	}

	/**
	 * Both dates are given, the end is not before the start nor before today (IAM-3050164), and
	 * the proxy falls within the proxy user's own start and end dates where set (IAM-3050165).
	 */
	protected void validateDates(Date startDate, Date endDate, Date proxyUserStartDate, Date proxyUserEndDate,
			String proxyUserLogin) throws ValidationFailedException {
		if (startDate == null || endDate == null || endDate.before(startDate) || endDate.before(today())) {
			throw UserManagerUtils.createValidationFailedException("IAM-3050164", new Object[] { startDate, endDate });
		}
		if ((proxyUserStartDate != null && startDate.before(proxyUserStartDate))
				|| (proxyUserEndDate != null && endDate.after(proxyUserEndDate))) {
			throw UserManagerUtils.createValidationFailedException("IAM-3050165", new Object[] { proxyUserLogin, startDate, endDate });
		}
	}

	/**
	 * No other proxy of the original user (the one with proxyId aside) may overlap the dates
	 * (IAM-3050166).
	 */
	protected void validateMultipleProxyCondition(Date startDate, Date endDate, String originalUserLogin,
			String proxyUserLogin, String proxyId) throws ValidationFailedException {
		for (Proxy proxy : new BPELUtils(originalUserLogin).getProxyList(originalUserLogin)) {
			if (!proxy.getEntityId().equals(proxyId) && overlaps(proxy, startDate, endDate)) {
				throw UserManagerUtils.createValidationFailedException("IAM-3050166",
						new Object[] { originalUserLogin, proxy.getAttribute("usr_login"), proxyUserLogin });
			}
		}
	}

	/**
	 * The proxy user may not have the original user as proxy at an overlapping time (IAM-3050167).
	 */
	protected void validateRecursiveProxyCondition(Date startDate, Date endDate, String originalUserLogin,
			String proxyUserLogin) throws ValidationFailedException {
		for (Proxy proxy : new BPELUtils(proxyUserLogin).getProxyList(proxyUserLogin)) {
			if (originalUserLogin.equals(proxy.getAttribute("usr_login")) && overlaps(proxy, startDate, endDate)) {
				throw UserManagerUtils.createValidationFailedException("IAM-3050167", new Object[] { proxyUserLogin, originalUserLogin });
			}
		}
	}

	/** The proxy to change must be the original user's own (IAM-3050168). */
	protected void validateOriginalUser(String oldOriginalUserLogin, String originalUserLogin, String proxyId)
			throws ValidationFailedException {
		if (oldOriginalUserLogin == null || !oldOriginalUserLogin.equals(originalUserLogin)) {
			throw UserManagerUtils.createValidationFailedException("IAM-3050168", new Object[] { proxyId, originalUserLogin });
		}
	}

	private static boolean overlaps(Proxy proxy, Date startDate, Date endDate) {
		return !((Date) proxy.getAttribute("pxd_start_date")).after(endDate)
				&& !((Date) proxy.getAttribute("pxd_end_date")).before(startDate);
	}

	/** Local midnight of the current day. */
	private static Date today() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
}
