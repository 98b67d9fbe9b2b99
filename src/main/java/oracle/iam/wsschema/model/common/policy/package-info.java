/**
 * Places this package's types in the Policy namespace, with local elements namespace-qualified.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/idm/identity/Policy", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.common.policy;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
