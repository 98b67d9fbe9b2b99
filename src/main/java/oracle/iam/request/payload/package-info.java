/**
 * The payload sent to an approval workflow: the request, its requester, beneficiary and object,
 * bound to XML (JAXB, by field).
 */
@XmlAccessorType(XmlAccessType.FIELD)
package oracle.iam.request.payload;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
