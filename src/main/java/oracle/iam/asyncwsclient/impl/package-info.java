/**
 * Puts every element of this package in the namespace and qualifies local elements too.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.asyncwsclient.impl;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
