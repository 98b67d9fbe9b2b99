/*
 * Defines the service endpoint interface implemented by the JAX-WS proxies. Its single one-way
 * SOAP operation, complete, sends a CompletionRequest as a bare message part with action
 * "complete" and returns nothing to the caller.
 */
package oracle.iam.asyncwsclient.impl;

import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(name = "CompletionPluginPort", targetNamespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
    // Lets JAXB learn every generated type of the namespace through the registry when binding this
    // interface.
    ObjectFactory.class
})
public interface CompletionPluginPort {

    /**
     * 
     * @param completionRequest
     */
    @WebMethod(action = "complete")
    @Oneway
    public void complete(
        @WebParam(name = "completionRequest", targetNamespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin", partName = "completionRequestMessagePart")
        CompletionRequest completionRequest);

}
