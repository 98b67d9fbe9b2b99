/*
 * Stand-in for the application server's web-service security policy feature, which attaches the
 * named client policy to a port. Here it only carries the policy name.
 */
package weblogic.wsee.jws.jaxws.owsm;

import javax.xml.ws.WebServiceFeature;

public class SecurityPolicyFeature extends WebServiceFeature {

    private final String policy;

    public SecurityPolicyFeature(String policy) {
        this.policy = policy;
        this.enabled = true;
    }

    @Override
    public String getID() {
        return SecurityPolicyFeature.class.getName() + ":" + policy;
    }
}
