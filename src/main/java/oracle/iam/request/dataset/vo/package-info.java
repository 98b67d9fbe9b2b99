/**
 * The data sets of request models: the attributes that a request may give for an entity, bound
 * to XML (JAXB, by field).
 */
@XmlAccessorType(XmlAccessType.FIELD)
package oracle.iam.request.dataset.vo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
