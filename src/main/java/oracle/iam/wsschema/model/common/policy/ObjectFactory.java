package oracle.iam.wsschema.model.common.policy;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the oracle.iam.wsschema.model.common.policy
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

	private final static QName _Policy_QNAME = new QName("http://xmlns.oracle.com/idm/identity/Policy", "policy");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: oracle.iam.wsschema.model.common.policy
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link Policy }
	 * 
	 */
	public Policy createPolicy() {
		// The no-argument overload returns a bare Policy. The overload that takes a Policy returns
		// the wrapped element.
		return new Policy();
	}

	/**
	 * Create an instance of {@link PolicySteps.ParallelSteps }
	 * 
	 */
	public PolicySteps.ParallelSteps createPolicyStepsParallelSteps() {
		// The nested step classes are anonymous types, so they have no element declaration of
		// their own. They exist only inside a PolicySteps.
		return new PolicySteps.ParallelSteps();
	}

	/**
	 * Create an instance of {@link RoleList }
	 * 
	 */
	public RoleList createRoleList() {
		return new RoleList();
	}

	/**
	 * Create an instance of {@link PolicySteps }
	 * 
	 */
	public PolicySteps createPolicySteps() {
		return new PolicySteps();
	}

	/**
	 * Create an instance of {@link PolicySteps.SequentialSteps }
	 * 
	 */
	public PolicySteps.SequentialSteps createPolicyStepsSequentialSteps() {
		return new PolicySteps.SequentialSteps();
	}

	/**
	 * Create an instance of {@link Steps }
	 * 
	 */
	public Steps createSteps() {
		return new Steps();
	}

	/**
	 * Create an instance of {@link LocalizedString }
	 * 
	 */
	public LocalizedString createLocalizedString() {
		return new LocalizedString();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Policy }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/Policy", name = "policy")
	public JAXBElement<Policy> createPolicy(Policy value) {
		// A null scope declares a global element. The value is wrapped as given and is not copied.
		return new JAXBElement<Policy>(_Policy_QNAME, Policy.class, null, value);
	}

}
