/*
 * Holds the JAX-WS client service for the post-processing callback. When the class loads, it
 * resolves client.wsdl relative to its own package directory and keeps that URL. It then creates
 * PostProcessingPluginRequestPort proxies for the port PostProcessingPluginRequestPort_pt. Pool
 * keeps one instance and calls the getters from its create method: the plain getter when no policy
 * is set, and the features variant when it is.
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

@WebServiceClient(name = "fa_callback_client_ep", targetNamespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin", wsdlLocation = "client.wsdl")
public class FaCallbackClientEp
    extends Service
    implements Serializable {

    private final static URL FACALLBACKCLIENTEP_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(FaCallbackClientEp.class.getName());

    static {
        // If the URL cannot be built, the warnings are logged and the stored location stays null.
        URL url = null;
        try {
            URL baseUrl = FaCallbackClientEp.class.getResource(".");
            url = new URL(baseUrl, "client.wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'client.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        FACALLBACKCLIENTEP_WSDL_LOCATION = url;
    }

    public FaCallbackClientEp(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Uses the statically resolved WSDL location and a fixed service QName that must match the
     * service name in the WSDL.
     */
    public FaCallbackClientEp() {
        super(FACALLBACKCLIENTEP_WSDL_LOCATION, new QName("http://xmlns.oracle.com/idm/identity/webservice/Plugin", "fa_callback_client_ep"));
    }

    /**
     * 
     * @return
     *     returns PostProcessingPluginRequestPort
     */
    @WebEndpoint(name = "PostProcessingPluginRequestPort_pt")
    public PostProcessingPluginRequestPort getPostProcessingPluginRequestPortPt() {
        // Each call returns a new proxy, which is why Pool queues and reuses them.
        return super.getPort(new QName("http://xmlns.oracle.com/idm/identity/webservice/Plugin", "PostProcessingPluginRequestPort_pt"), PostProcessingPluginRequestPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns PostProcessingPluginRequestPort
     */
    @WebEndpoint(name = "PostProcessingPluginRequestPort_pt")
    public PostProcessingPluginRequestPort getPostProcessingPluginRequestPortPt(WebServiceFeature... features) {
        // Pool passes a one-element SecurityPolicyFeature array when its policy name is non-empty.
        return super.getPort(new QName("http://xmlns.oracle.com/idm/identity/webservice/Plugin", "PostProcessingPluginRequestPort_pt"), PostProcessingPluginRequestPort.class, features);
    }

}
