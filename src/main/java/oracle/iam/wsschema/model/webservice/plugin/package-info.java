/**
 * Binds this package's types to the Plugin namespace and makes their local elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.webservice.plugin;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
