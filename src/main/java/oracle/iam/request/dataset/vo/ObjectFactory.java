package oracle.iam.request.dataset.vo;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * The JAXB factory of the data set package.
 */
@XmlRegistry
public class ObjectFactory {

    public RequestDataSet createRequestDataSet() {
        return new RequestDataSet();
    }
}
