/*
 * Holds the JAX-WS client service for the completion callback. When the class loads, it resolves
 * completion.wsdl relative to its own package directory and keeps that URL. It then hands out
 * proxies of CompletionPluginPort for the port CompletionPluginPort_pt. Callers build it with the
 * no-argument constructor, or with an explicit WSDL URL and service QName. They then call one of
 * the two getters; the variant taking features lets them attach policy features such as a
 * SecurityPolicyFeature.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "completion_client_ep", targetNamespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin", wsdlLocation = "completion.wsdl")
public class CompletionClientEp extends Service
    implements Serializable {

    private final static URL COMPLETIONCLIENTEP_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(CompletionClientEp.class.getName());

    static {
        // If the URL cannot be built, the warnings are logged and the stored location stays null.
        URL url = null;
        try {
            URL baseUrl = CompletionClientEp.class.getResource(".");
            url = new URL(baseUrl, "completion.wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'completion.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        COMPLETIONCLIENTEP_WSDL_LOCATION = url;
    }

    public CompletionClientEp(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Uses the statically resolved WSDL location and a fixed service QName, which must match the
     * service name declared in the WSDL.
     */
    public CompletionClientEp() {
        super(COMPLETIONCLIENTEP_WSDL_LOCATION, new QName("http://xmlns.oracle.com/idm/identity/webservice/Plugin", "completion_client_ep"));
    }

    /**
     * 
     * @return
     *     returns CompletionPluginPort
     */
    @WebEndpoint(name = "CompletionPluginPort_pt")
    public CompletionPluginPort getCompletionPluginPortPt() {
        return super.getPort(new QName("http://xmlns.oracle.com/idm/identity/webservice/Plugin", "CompletionPluginPort_pt"), CompletionPluginPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns CompletionPluginPort
     */
    @WebEndpoint(name = "CompletionPluginPort_pt")
    public CompletionPluginPort getCompletionPluginPortPt(WebServiceFeature... features) {
        // CompletionClientServiceImpl passes a one-element SecurityPolicyFeature array here when
        // an OWSM policy is configured.
        return super.getPort(new QName("http://xmlns.oracle.com/idm/identity/webservice/Plugin", "CompletionPluginPort_pt"), CompletionPluginPort.class, features);
    }

}
