package oracle.iam.identity.usermgmt.impl.handlers.ldap.delete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.identity.usermgmt.impl.handlers.base.ProxyActionHandler;
import oracle.iam.identity.usermgmt.utils.BPELUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.vo.Orchestration;

/*
 * Operation to remove all the proxies for a user. Proxies are removed if they are pending or in progress.
 * If a proxy is in progress then end date is set to todays date
 */
public class RemoveAllProxyActionHandler extends ProxyActionHandler {
	/**
	 * Ends every proxy of the user named by pxyOrigUserLogin. Past proxies are left as they are,
	 * in-progress ones get today as their end date, and the rest are removed. The first failure
	 * stops the loop, and proxies handled before it stay changed.
	 */
	@Override
	public ContextAware execute(final long processId, final long eventId, final Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		final HashMap<String, Serializable> contextParams = orchestration.getParameters();
		final String userLogin = (String) contextParams.get("pxyOrigUserLogin");
		List<Proxy> proxies = new ArrayList<Proxy>();

		try {
			final BPELUtils bpelUtility = new BPELUtils(userLogin);
			/*
			 * Get all proxy rules for a user including past proxy rules
			 */
			proxies = bpelUtility.getProxyList(userLogin);
			final Date today = getTodaysDate();
			/* Process every proxy in the list */
			for (final Proxy proxy : proxies) {
				final Date startDate = (Date) proxy.getAttribute("pxd_start_date");
				final Date endDate = (Date) proxy.getAttribute("pxd_end_date");
				final String proxyUserLogin = (String) proxy.getAttribute("usr_login");
				final String proxyId = (String) proxy.getAttribute("pxd_key");
				// The order of these checks matters: a proxy that is neither past nor in progress
				// falls through to removal.
				if (this.isPastProxy(startDate, endDate)) {
					/* Past proxy so do nothing */
				} else if (this.isInProgressProxy(startDate, endDate)) {
					/* in progress proxy so set end date to today's date */
					final Map<String, Object> newProxyAttributes = new HashMap<String, Object>();
					newProxyAttributes.put("pxyProxyUserLogin", proxyUserLogin);
					// The original start date is passed back unchanged, so only the end date moves
					// to today.
					newProxyAttributes.put("proxystartdate", this.getDateInCalendarFromDate(startDate));
					newProxyAttributes.put("proxyenddate", this.getDateInCalendarFromDate(today));
					bpelUtility.updateVacationRule(proxyId, newProxyAttributes);
				} else {
					/* Pending proxy so remove it */
					bpelUtility.removeRule(proxyId);
				}
			}

		} catch (final Exception e) {
			// One level of cause is unwrapped, so the event failure carries the underlying error.
			throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050160");
		}
		/* Return empty return obj */
		return (new ContextAwareString(""));
	}
}
