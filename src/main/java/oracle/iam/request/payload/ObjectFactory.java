package oracle.iam.request.payload;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * The JAXB factory of the payload package.
 */
@XmlRegistry
public class ObjectFactory {

    public Process createProcess() {
        return new Process();
    }
}
