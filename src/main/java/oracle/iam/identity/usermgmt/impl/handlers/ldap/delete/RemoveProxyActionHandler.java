package oracle.iam.identity.usermgmt.impl.handlers.ldap.delete;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.impl.handlers.base.ProxyActionHandler;
import oracle.iam.identity.usermgmt.utils.BPELUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.vo.Orchestration;

/*
 * Operation to remove a single proxy for a user. Proxies are removed if they are pending or in progress.
 * If a proxy is in progress then end date is set to todays date
 */
public class RemoveProxyActionHandler extends ProxyActionHandler {

	/**
	 * Ends the single proxy given by proxykey for the user in pxyOrigUserLogin. A past proxy
	 * cannot be ended and fails the event with IAM-3057003.
	 */
	@Override
	public ContextAware execute(final long processId, final long eventId, final Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		final HashMap<String, Serializable> contextParams = orchestration.getParameters();
		final String userLogin = (String) contextParams.get("pxyOrigUserLogin");
		final String proxyId = (String) contextParams.get("proxykey");
		BPELUtils bpelUtility = null;
		Map<String, Object> proxyAttributes = null;
		Date startDate = null;
		Date endDate = null;
		String proxyUserLogin = null;

		try {
			// A failed lookup uses the same message code as a failed update or removal below.
			bpelUtility = new BPELUtils(userLogin);
			proxyAttributes = bpelUtility.getProxyDetails(proxyId);
		} catch (final Exception e) {
			throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050161");
		}
		// With no details, the dates and proxy login stay null and are handed to the state checks
		// as null.
		if (proxyAttributes != null) {
			startDate = (Date) proxyAttributes.get("proxystartdate");
			endDate = (Date) proxyAttributes.get("proxyenddate");
			proxyUserLogin = (String) proxyAttributes.get("pxyProxyUserLogin");
		}

		final Date today = this.getTodaysDate();

		try {
			/* If it is past proxy rule then throw event failed exception */
			if (this.isPastProxy(startDate, endDate)) {
				final String errorMessage = LRB.DEFAULT.getString("IAM-3057003");
				throw UserManagerUtils.createEventFailedException(METHOD_NAME, "IAM-3050161", errorMessage);
			} else if (this.isInProgressProxy(startDate, endDate)) {
				/* in progress proxy so set end date to today's date */
				final Map<String, Object> newProxyAttributes = new HashMap<String, Object>();
				newProxyAttributes.put("pxyProxyUserLogin", proxyUserLogin);
				newProxyAttributes.put("proxystartdate", this.getDateInCalendarFromDate(startDate));
				newProxyAttributes.put("proxyenddate", this.getDateInCalendarFromDate(today));
				bpelUtility.updateVacationRule(proxyId, newProxyAttributes);
			} else {
				/* Pending proxy so remove it */
				bpelUtility.removeRule(proxyId);
			}

		} catch (final Exception e) {
			throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050161");
		}
		/* Return empty return obj */
		return (new ContextAwareString(""));
	}

}
