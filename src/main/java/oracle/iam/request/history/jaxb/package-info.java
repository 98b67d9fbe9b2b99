/**
 * The changes recorded in a request's history, bound to XML (JAXB, by field).
 */
@XmlAccessorType(XmlAccessType.FIELD)
package oracle.iam.request.history.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
