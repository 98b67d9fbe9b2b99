package oracle.iam.ldapsync.vo;

import java.util.Map;

/**
 * The directory container that a directory-backed entity goes to, given by the kind of entity
 * and its attributes, which the directory provider maps to a container.
 */
public class LDAPContainer {

	public enum Type { USER }

	private final Type type;

	private final Map<String, Object> attributes;

	public LDAPContainer(Type type, Map<String, Object> attributes) {
		this.type = type;
		this.attributes = attributes;
	}
}
