/**
 * This namespace also applies to BatchRequestType's element names that give no namespace, so its
 * resetPasswordRequest child is in the batch URN.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SPML:2:0:batch", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.spmlv2.batch;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
