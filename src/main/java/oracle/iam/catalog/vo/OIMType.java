package oracle.iam.catalog.vo;

/** The types of catalog items, each with the name that CATALOG.ENTITY_TYPE holds. */
public enum OIMType {
	Role("Role"), ApplicationInstance("ApplicationInstance"), Entitlement("Entitlement");

	private final String value;

	OIMType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
