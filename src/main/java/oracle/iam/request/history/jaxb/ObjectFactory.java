package oracle.iam.request.history.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * The JAXB factory of the history package.
 */
@XmlRegistry
public class ObjectFactory {

    public RequestHistoryType createRequestHistoryType() {
        return new RequestHistoryType();
    }
}
