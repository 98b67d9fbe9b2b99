package oracle.iam.identity.usermgmt.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import oracle.bpel.VacationRules;
import oracle.iam.identity.usermgmt.vo.Proxy;

/**
 * A user's proxies as the workflow server keeps them: each proxy is a vacation rule of the
 * original user that hands the user's work to the proxy user between the proxy's dates. The maps
 * use the proxy handlers' keys: pxyProxyUserLogin, proxystartdate and proxyenddate (Calendar when
 * given, Date when answered), and pxyOrigUserLogin when answered.
 */
public class BPELUtils {

	private final String userLogin;

	/** Acts on the vacation rules of the user with the login. */
	public BPELUtils(String userLogin) {
		this.userLogin = userLogin;
	}

	/** Returns the new rule's id, the proxy's key. */
	public String createVacationRule(Map<String, Object> proxyAttrs) {
		return VacationRules.create(userLogin, (String) proxyAttrs.get("pxyProxyUserLogin"),
				(Calendar) proxyAttrs.get("proxystartdate"), (Calendar) proxyAttrs.get("proxyenddate"));
	}

	/** Fails when the user has no rule with the id. */
	public void updateVacationRule(String proxyId, Map<String, Object> proxyAttrs) {
		VacationRules.update(userLogin, proxyId, (String) proxyAttrs.get("pxyProxyUserLogin"),
				(Calendar) proxyAttrs.get("proxystartdate"), (Calendar) proxyAttrs.get("proxyenddate"));
	}

	/** Fails when the user has no rule with the id. */
	public void removeRule(String proxyId) {
		VacationRules.remove(userLogin, proxyId);
	}

	/** The user's proxy with the id, or null when the user has none with it. */
	public Map<String, Object> getProxyDetails(String proxyId) {
		VacationRules.Rule rule = VacationRules.get(userLogin, proxyId);
		if (rule == null) {
			return null;
		}
		Map<String, Object> details = new HashMap<String, Object>();
		details.put("pxyOrigUserLogin", rule.owner);
		details.put("pxyProxyUserLogin", rule.assignee);
		details.put("proxystartdate", rule.start.getTime());
		details.put("proxyenddate", rule.end.getTime());
		return details;
	}

	/** Every proxy of the user with the login, past ones too. */
	public ArrayList<Proxy> getProxyList(String originalUserLogin) {
		ArrayList<Proxy> proxies = new ArrayList<Proxy>();
		for (VacationRules.Rule rule : VacationRules.list(originalUserLogin)) {
			Proxy proxy = new Proxy(rule.id);
			proxy.setAttribute("pxd_key", rule.id);
			proxy.setAttribute("usr_login", rule.assignee);
			proxy.setAttribute("pxd_start_date", rule.start.getTime());
			proxy.setAttribute("pxd_end_date", rule.end.getTime());
			proxies.add(proxy);
		}
		return proxies;
	}
}
