package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

import oracle.iam.wsschema.model.spmlv2.core.RequestType;
import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the oracle.iam.wsschema.model.spmlv2custom.advancedpassword package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _LookupPasswordChallengesResponse_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", "lookupPasswordChallengesResponse");
    private final static QName _LookupPasswordPolicyDescriptionResponse_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", "lookupPasswordPolicyDescriptionResponse");
    private final static QName _LookupPasswordPolicyDescriptionRequest_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", "lookupPasswordPolicyDescriptionRequest");
    private final static QName _LookupPasswordChallengesRequest_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", "lookupPasswordChallengesRequest");
    private final static QName _LookupUserPasswordChallengesResponse_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", "lookupUserPasswordChallengesResponse");
    private final static QName _SetUserPasswordChallengesRequest_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", "setUserPasswordChallengesRequest");
    private final static QName _SetUserPasswordChallengesResponse_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", "setUserPasswordChallengesResponse");
    private final static QName _LookupUserPasswordChallengesRequest_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", "lookupUserPasswordChallengesRequest");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: oracle.iam.wsschema.model.spmlv2custom.advancedpassword
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link PasswordChallengeType }
     * 
     */
    public PasswordChallengeType createPasswordChallengeType() {
        // Plain constructors like this one let JAXB and callers build instances without reflection
        // on each class. JAXBContext finds this factory through @XmlRegistry when it is given the
        // package.
        return new PasswordChallengeType();
    }

    /**
     * Create an instance of {@link LookupPasswordPolicyDescriptionResponseType }
     * 
     */
    public LookupPasswordPolicyDescriptionResponseType createLookupPasswordPolicyDescriptionResponseType() {
        return new LookupPasswordPolicyDescriptionResponseType();
    }

    /**
     * Create an instance of {@link LookupUserPasswordChallengesRequestType }
     * 
     */
    public LookupUserPasswordChallengesRequestType createLookupUserPasswordChallengesRequestType() {
        return new LookupUserPasswordChallengesRequestType();
    }

    /**
     * Create an instance of {@link LookupUserPasswordChallengesResponseType }
     * 
     */
    public LookupUserPasswordChallengesResponseType createLookupUserPasswordChallengesResponseType() {
        return new LookupUserPasswordChallengesResponseType();
    }

    /**
     * Create an instance of {@link LookupPasswordPolicyDescriptionRequestType }
     * 
     */
    public LookupPasswordPolicyDescriptionRequestType createLookupPasswordPolicyDescriptionRequestType() {
        return new LookupPasswordPolicyDescriptionRequestType();
    }

    /**
     * Create an instance of {@link LookupPasswordChallengesResponseType }
     * 
     */
    public LookupPasswordChallengesResponseType createLookupPasswordChallengesResponseType() {
        return new LookupPasswordChallengesResponseType();
    }

    /**
     * Create an instance of {@link SetUserPasswordChallengesRequestType }
     * 
     */
    public SetUserPasswordChallengesRequestType createSetUserPasswordChallengesRequestType() {
        return new SetUserPasswordChallengesRequestType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LookupPasswordChallengesResponseType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", name = "lookupPasswordChallengesResponse")
    public JAXBElement<LookupPasswordChallengesResponseType> createLookupPasswordChallengesResponse(LookupPasswordChallengesResponseType value) {
        return new JAXBElement<LookupPasswordChallengesResponseType>(_LookupPasswordChallengesResponse_QNAME, LookupPasswordChallengesResponseType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LookupPasswordPolicyDescriptionResponseType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", name = "lookupPasswordPolicyDescriptionResponse")
    public JAXBElement<LookupPasswordPolicyDescriptionResponseType> createLookupPasswordPolicyDescriptionResponse(LookupPasswordPolicyDescriptionResponseType value) {
        // A null scope makes this a global element, usable as a document root. The value is
        // wrapped as is and is not copied.
        return new JAXBElement<LookupPasswordPolicyDescriptionResponseType>(_LookupPasswordPolicyDescriptionResponse_QNAME, LookupPasswordPolicyDescriptionResponseType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LookupPasswordPolicyDescriptionRequestType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", name = "lookupPasswordPolicyDescriptionRequest")
    public JAXBElement<LookupPasswordPolicyDescriptionRequestType> createLookupPasswordPolicyDescriptionRequest(LookupPasswordPolicyDescriptionRequestType value) {
        // The declared type fixes the element's schema type; a subclass value would be marshalled
        // with an xsi:type attribute.
        return new JAXBElement<LookupPasswordPolicyDescriptionRequestType>(_LookupPasswordPolicyDescriptionRequest_QNAME, LookupPasswordPolicyDescriptionRequestType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RequestType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", name = "lookupPasswordChallengesRequest")
    public JAXBElement<RequestType> createLookupPasswordChallengesRequest(RequestType value) {
        // The element is declared with the base RequestType, so any RequestType subclass is
        // accepted. Non-base values are marshalled with xsi:type so they can be read back as the
        // right class.
        return new JAXBElement<RequestType>(_LookupPasswordChallengesRequest_QNAME, RequestType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LookupUserPasswordChallengesResponseType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", name = "lookupUserPasswordChallengesResponse")
    public JAXBElement<LookupUserPasswordChallengesResponseType> createLookupUserPasswordChallengesResponse(LookupUserPasswordChallengesResponseType value) {
        // Wraps the response under the lookupUserPasswordChallengesResponse element name with
        // global scope.
        return new JAXBElement<LookupUserPasswordChallengesResponseType>(_LookupUserPasswordChallengesResponse_QNAME, LookupUserPasswordChallengesResponseType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SetUserPasswordChallengesRequestType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", name = "setUserPasswordChallengesRequest")
    public JAXBElement<SetUserPasswordChallengesRequestType> createSetUserPasswordChallengesRequest(SetUserPasswordChallengesRequestType value) {
        // Wraps the request under setUserPasswordChallengesRequest. An empty challenges list still
        // marshals, just with no challenge children.
        return new JAXBElement<SetUserPasswordChallengesRequestType>(_SetUserPasswordChallengesRequest_QNAME, SetUserPasswordChallengesRequestType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ResponseType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", name = "setUserPasswordChallengesResponse")
    public JAXBElement<ResponseType> createSetUserPasswordChallengesResponse(ResponseType value) {
        // Declared with the base ResponseType, so the response element carries only the base
        // fields unless a subclass is passed; a subclass is then written with xsi:type.
        return new JAXBElement<ResponseType>(_SetUserPasswordChallengesResponse_QNAME, ResponseType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LookupUserPasswordChallengesRequestType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", name = "lookupUserPasswordChallengesRequest")
    public JAXBElement<LookupUserPasswordChallengesRequestType> createLookupUserPasswordChallengesRequest(LookupUserPasswordChallengesRequestType value) {
        // Global element for the user challenges request. Its QName constant differs from the one
        // used for lookupPasswordChallengesRequest.
        return new JAXBElement<LookupUserPasswordChallengesRequestType>(_LookupUserPasswordChallengesRequest_QNAME, LookupUserPasswordChallengesRequestType.class, null, value);
    }

}
