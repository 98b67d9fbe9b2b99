package oracle.iam.grc.sod.xmloperation;

import java.util.HashMap;
import java.util.Map;

/**
 * The configuration of the SoD integration layer: the class that serves each of its service
 * interfaces, by the interface's name.
 */
public class SILConfigXMLRegistry {

    private final Map<String, String> serviceClasses = new HashMap<String, String>();

    public String getServiceClass(Class<?> service) {
        return serviceClasses.get(service.getName());
    }

    public void setServiceClass(Class<?> service, String className) {
        serviceClasses.put(service.getName(), className);
    }
}
