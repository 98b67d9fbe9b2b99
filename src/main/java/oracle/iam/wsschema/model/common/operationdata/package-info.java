/**
 * Sets the OperationData namespace; local element qualification stays at its default.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/idm/identity/OperationData")
package oracle.iam.wsschema.model.common.operationdata;

import javax.xml.bind.annotation.XmlSchema;
