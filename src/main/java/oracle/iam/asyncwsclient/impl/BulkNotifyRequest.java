/*
 * Root element bulkNotifyRequest, which wraps notify requests as repeated notifyRequest child
 * elements.
 */
package oracle.iam.asyncwsclient.impl;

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

  // Creates the list on first use and returns the live list. The class has no setter, so requests
  // are added through the returned list.
  public List<NotifyRequestType> getNotifyRequest()
  {
    if (this.notifyRequest == null) {
      this.notifyRequest = new ArrayList();
    }
    return this.notifyRequest;
  }
}
