/*
 * Top-level bulkNotifyRequest document holding a sequence of notifyRequest elements, each a
 * NotifyRequestType with the BasicRequest attributes.
 */
package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "notifyRequest" })
@XmlRootElement(name = "bulkNotifyRequest")
public class BulkNotifyRequest
  implements Serializable
{

  @XmlElement(required = true)
  protected List<NotifyRequestType> notifyRequest;

  // Returns the live list, created on first use; add requests to it, since there is no setter. The
  // schema asks for at least one entry, but an empty list is not rejected here.
  public List<NotifyRequestType> getNotifyRequest()
  {
    if (this.notifyRequest == null) {
      this.notifyRequest = new ArrayList();
    }
    return this.notifyRequest;
  }
}
