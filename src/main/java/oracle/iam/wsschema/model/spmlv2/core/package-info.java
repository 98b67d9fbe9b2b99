/**
 * QUALIFIED puts local elements such as psoID and data in the SPML core namespace.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SPML:2:0", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.spmlv2.core;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
