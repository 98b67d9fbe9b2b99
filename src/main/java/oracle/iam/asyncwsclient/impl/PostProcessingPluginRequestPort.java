/*
 * Client view of the post-processing service. Its one operation sends a PostProcessingRequest as
 * the request body and blocks until it returns the PostProcessingResponse body. JAX-WS builds the
 * proxy from these annotations.
 */
package oracle.iam.asyncwsclient.impl;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Service endpoint interface for the post-processing port. With BARE style, the request and
 * response elements are the whole SOAP bodies.
 */
@WebService(name = "PostProcessingPluginRequestPort", targetNamespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
    // Puts the factory's types into the JAXB context, so classes reached only through it are bound
    // as well.
    ObjectFactory.class
})
public interface PostProcessingPluginRequestPort {

    // Sets the SOAP action, and the element and part names that map the parameter and the return
    // value to the body elements.
    @WebMethod(action = "postProcess")
    @WebResult(name = "postProcessingResponse", targetNamespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin", partName = "postProcessingResponseMessagePart")
    public PostProcessingResponse postProcess(
        @WebParam(name = "postProcessingRequest", targetNamespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin", partName = "postProcessingRequestMessagePart")
        PostProcessingRequest postProcessingRequest);

}
