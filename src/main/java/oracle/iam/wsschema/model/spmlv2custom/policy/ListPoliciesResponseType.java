/*
 * Response body for a policy listing: a sequence of policyInfo elements, one per PolicyInfoType,
 * following any content of the ResponseType base.
 */
package oracle.iam.wsschema.model.spmlv2custom.policy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListPoliciesResponseType", propOrder = { "policyInfo" })
public class ListPoliciesResponseType extends ResponseType
  implements Serializable
{
  protected List<PolicyInfoType> policyInfo;

  // Returns the live list, created on the first call, so callers add entries to it directly; there
  // is no setter.
  public List<PolicyInfoType> getPolicyInfo()
  {
    if (this.policyInfo == null) {
      this.policyInfo = new ArrayList();
    }
    return this.policyInfo;
  }
}
