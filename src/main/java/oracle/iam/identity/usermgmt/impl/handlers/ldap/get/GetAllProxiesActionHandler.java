/*
 * Returns the proxy list for the user whose login is given in the orchestration parameter
 * "pxyOrigUserLogin", fetched through a BPELUtils instance built for that same login. Any
 * exception is rethrown as an event failure under key IAM-3050158, wrapping its cause when one is
 * present.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.get;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.iam.identity.usermgmt.impl.handlers.base.ProxyActionHandler;
import oracle.iam.identity.usermgmt.utils.BPELUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.platform.kernel.vo.Orchestration;

public class GetAllProxiesActionHandler extends ProxyActionHandler {

    @Override
    public ArrayList<Proxy> execute(long processId, long eventId, Orchestration orchestration) {
	final String METHOD_NAME = "execute";
	HashMap<String, Serializable> contextParams = orchestration.getParameters();
	// When the parameter is absent, userLogin is null and is passed on to BPELUtils as is.
	String userLogin = (String) contextParams.get("pxyOrigUserLogin");
	ArrayList<Proxy> proxies = new ArrayList<Proxy>();
	BPELUtils bpelUtility = null;
	try {
	    bpelUtility = new BPELUtils(userLogin);
	    proxies = bpelUtility.getProxyList(userLogin);
	    return proxies;
	} catch (Exception e) {
	    throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME,
		    "IAM-3050158");
	}
    }
}
