/**
 * Qualifies every local element of this package with the SPML password namespace.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SPML:2:0:password", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.spmlv2.password;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
