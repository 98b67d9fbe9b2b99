/**
 * This namespace also applies to BatchRequestType's unqualified element names, so its child
 * request elements are in the batch URN.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SPML:2:0:batch", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.spmlv2.batch;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
