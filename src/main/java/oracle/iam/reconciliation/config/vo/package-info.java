/**
 * The reconciliation profile and its parts, bound to the profile documents of the metadata store.
 */
@XmlSchema(namespace = "http://www.oracle.com/oracle/iam/reconciliation/config", elementFormDefault = XmlNsForm.QUALIFIED)
@XmlAccessorType(XmlAccessType.FIELD)
package oracle.iam.reconciliation.config.vo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
