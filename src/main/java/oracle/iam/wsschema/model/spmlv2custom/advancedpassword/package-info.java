/**
 * Gives this package's types the namespace used by ObjectFactory's element names, and
 * namespace-qualifies their local elements.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
