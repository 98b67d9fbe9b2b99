/**
 * Maps this package's JAXB types into the SPML suspend namespace, with namespace-qualified local
 * elements.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SPML:2:0:suspend", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.spmlv2.suspend;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
