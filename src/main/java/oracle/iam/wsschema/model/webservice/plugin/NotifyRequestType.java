/*
 * Gives the content of BasicRequest the schema type name notifyRequestType, used for each entry of
 * a bulk notify request, and adds no fields.
 */
package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "notifyRequestType")
public class NotifyRequestType extends BasicRequest
  implements Serializable
{
}
