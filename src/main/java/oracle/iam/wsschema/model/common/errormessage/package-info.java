/**
 * Puts this package's types and elements in the ErrorMessage namespace, with local elements
 * qualified too.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/idm/identity/ErrorMessage", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.common.errormessage;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
