/**
 * Puts every element in this package under the Username namespace, with child elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/Username", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.spmlv2custom.username;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
