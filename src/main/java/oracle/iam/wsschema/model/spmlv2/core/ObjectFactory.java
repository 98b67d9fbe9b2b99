/*
 * Tells JAXB which SPML core global elements exist and what type each one carries. Each factory
 * method wraps the given value in a JAXBElement named in the core namespace, which lets a
 * marshaller write the value under that element name and lets an unmarshaller map the name back to
 * its type. The methods keep no state, and each call builds a new wrapper.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry of the SPML core package: the global request and response elements.
 */
@XmlRegistry
public class ObjectFactory {

	private final static String NS = "urn:oasis:names:tc:SPML:2:0";

	public ObjectFactory() {
	}

	@XmlElementDecl(namespace = NS, name = "addRequest")
	public JAXBElement<AddRequestType> createAddRequest(AddRequestType value) {
		// The null scope makes this a global element rather than one scoped to a class; the
		// element name in the QName matches the name in the @XmlElementDecl above it.
		return new JAXBElement<AddRequestType>(new QName(NS, "addRequest"), AddRequestType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "addResponse")
	public JAXBElement<AddResponseType> createAddResponse(AddResponseType value) {
		return new JAXBElement<AddResponseType>(new QName(NS, "addResponse"), AddResponseType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "modifyRequest")
	public JAXBElement<ModifyRequestType> createModifyRequest(ModifyRequestType value) {
		return new JAXBElement<ModifyRequestType>(new QName(NS, "modifyRequest"), ModifyRequestType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "modifyResponse")
	public JAXBElement<ModifyResponseType> createModifyResponse(ModifyResponseType value) {
		return new JAXBElement<ModifyResponseType>(new QName(NS, "modifyResponse"), ModifyResponseType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "deleteRequest")
	public JAXBElement<DeleteRequestType> createDeleteRequest(DeleteRequestType value) {
		return new JAXBElement<DeleteRequestType>(new QName(NS, "deleteRequest"), DeleteRequestType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "deleteResponse")
	public JAXBElement<ResponseType> createDeleteResponse(ResponseType value) {
		// deleteResponse uses the plain ResponseType, while the other responses here have their
		// own types, so only the element name marks a reply as a delete response.
		return new JAXBElement<ResponseType>(new QName(NS, "deleteResponse"), ResponseType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "lookupRequest")
	public JAXBElement<LookupRequestType> createLookupRequest(LookupRequestType value) {
		return new JAXBElement<LookupRequestType>(new QName(NS, "lookupRequest"), LookupRequestType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "lookupResponse")
	public JAXBElement<LookupResponseType> createLookupResponse(LookupResponseType value) {
		return new JAXBElement<LookupResponseType>(new QName(NS, "lookupResponse"), LookupResponseType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "listTargetsRequest")
	public JAXBElement<ListTargetsRequestType> createListTargetsRequest(ListTargetsRequestType value) {
		return new JAXBElement<ListTargetsRequestType>(new QName(NS, "listTargetsRequest"), ListTargetsRequestType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "listTargetsResponse")
	public JAXBElement<ListTargetsResponseType> createListTargetsResponse(ListTargetsResponseType value) {
		return new JAXBElement<ListTargetsResponseType>(new QName(NS, "listTargetsResponse"), ListTargetsResponseType.class, null, value);
	}
}
