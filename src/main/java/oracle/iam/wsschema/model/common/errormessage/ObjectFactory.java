package oracle.iam.wsschema.model.common.errormessage;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the oracle.iam.wsschema.model.common.errormessage
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _Errors_QNAME = new QName("http://xmlns.oracle.com/idm/identity/ErrorMessage", "errors");
	private final static QName _ErrorMessage_QNAME = new QName("http://xmlns.oracle.com/idm/identity/ErrorMessage", "errorMessage");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: oracle.iam.wsschema.model.common.errormessage
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link Errors }
	 * 
	 */
	public Errors createErrors() {
		// This plain instance cannot be marshalled on its own. Wrap it with createErrors(Errors)
		// to give it the "errors" element name.
		return new Errors();
	}

	/**
	 * Create an instance of {@link ErrorMessageType }
	 * 
	 */
	public ErrorMessageType createErrorMessageType() {
		return new ErrorMessageType();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Errors }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/ErrorMessage", name = "errors")
	public JAXBElement<Errors> createErrors(Errors value) {
		// A null scope declares a global element. The value is wrapped as given and may be null.
		return new JAXBElement<Errors>(_Errors_QNAME, Errors.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ErrorMessageType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/ErrorMessage", name = "errorMessage")
	public JAXBElement<ErrorMessageType> createErrorMessage(ErrorMessageType value) {
		// The wrapped object gets the element name "errorMessage" in the ErrorMessage namespace,
		// the same name Errors uses for its list items.
		return new JAXBElement<ErrorMessageType>(_ErrorMessage_QNAME, ErrorMessageType.class, null, value);
	}

}
