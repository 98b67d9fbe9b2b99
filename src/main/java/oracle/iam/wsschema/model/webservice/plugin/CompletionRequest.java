/*
 * Top-level completionRequest document: every BasicRequest field, plus an optional approval
 * attribute written as aborted, approved or rejected, and a required status string.
 */
package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "completionRequest")
public class CompletionRequest extends BasicRequest
  implements Serializable
{

  @XmlAttribute
  protected Approval approval;

  /**
   * Free text, unlike approval; setStatus does not check for null.
   */
  @XmlAttribute(required = true)
  protected String status;

  public Approval getApproval()
  {
    return this.approval;
  }

  public void setApproval(Approval value)
  {
    this.approval = value;
  }

  public String getStatus()
  {
    return this.status;
  }

  public void setStatus(String value)
  {
    this.status = value;
  }
}
