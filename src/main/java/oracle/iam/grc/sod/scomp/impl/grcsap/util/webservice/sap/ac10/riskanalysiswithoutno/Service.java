package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * The risk analysis web service, made from its WSDL; its port "binding" answers the port type.
 */
@WebServiceClient(name = "service", targetNamespace = "urn:sap-com:document:sap:soap:functions:mc-style")
public class Service extends javax.xml.ws.Service {

    public Service(URL wsdlDocumentLocation, QName serviceName) {
        super(wsdlDocumentLocation, serviceName);
    }

    @WebEndpoint(name = "binding")
    public GRACRISKANALYSISWOUTNOWS getBinding() {
        return super.getPort(new QName("urn:sap-com:document:sap:soap:functions:mc-style", "binding"), GRACRISKANALYSISWOUTNOWS.class);
    }
}
