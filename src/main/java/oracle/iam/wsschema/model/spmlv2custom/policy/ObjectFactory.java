/*
 * JAXB registry for the policy package, with plain factories for the three bound types. Two
 * element factories wrap a request or response in a JAXBElement named listPoliciesRequest or
 * listPoliciesResponse. The wrapper is needed because neither type carries @XmlRootElement. Only
 * through these declarations can they be marshalled or unmarshalled as top-level documents, with
 * unmarshalling returning the same JAXBElement form.
 */
package oracle.iam.wsschema.model.spmlv2custom.policy;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{
  private static final QName _ListPoliciesRequest_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/Policy", "listPoliciesRequest");

  private static final QName _ListPoliciesResponse_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/Policy", "listPoliciesResponse");

  public PolicyInfoType createPolicyInfoType()
  {
    return new PolicyInfoType();
  }

  public ListPoliciesResponseType createListPoliciesResponseType()
  {
    return new ListPoliciesResponseType();
  }

  public ListPoliciesRequestType createListPoliciesRequestType()
  {
    return new ListPoliciesRequestType();
  }

  @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/Policy", name = "listPoliciesRequest")
  public JAXBElement<ListPoliciesRequestType> createListPoliciesRequest(ListPoliciesRequestType value)
  {
    // A null scope declares the element as global rather than local to a containing type.
    return new JAXBElement(_ListPoliciesRequest_QNAME, ListPoliciesRequestType.class, null, value);
  }

  @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/Policy", name = "listPoliciesResponse")
  public JAXBElement<ListPoliciesResponseType> createListPoliciesResponse(ListPoliciesResponseType value)
  {
    return new JAXBElement(_ListPoliciesResponse_QNAME, ListPoliciesResponseType.class, null, value);
  }
}
