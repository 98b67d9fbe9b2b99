package oracle.iam.oimcommon.vo;

/** Risk levels, provisioning methods and certification decisions as the risk columns hold them. */
public final class RiskConstants {

	public static final Integer RISK_LEVEL_LOW = 3;
	public static final Integer RISK_LEVEL_MEDIUM = 5;
	public static final Integer RISK_LEVEL_HIGH = 7;

	/** Provisioning methods: the texts of the PROV_MECHANISM columns and their numbers. */
	public static final String[] PROV_METHODS = { "Request", "AccessPolicy", "Rule", "AdminDirect", "Reconciliation" };
	public static final Integer PROV_METHOD_REQUEST = 1;
	public static final Integer PROVISIONING_METHOD_REQUEST = PROV_METHOD_REQUEST;
	public static final Integer PROV_METHOD_ACCESS_POLICY = 2;
	public static final Integer PROV_METHOD_RULE = 3;
	public static final Integer PROV_METHOD_ADMIN_DIRECT = 4;
	public static final Integer PROV_METHOD_RECONCILIATION = 5;

	/** Decisions of a certification (LAST_CERT_DECISION). */
	public static final Integer CERT_DECISION_CERTIFIED = 1;
	public static final Integer CERT_DECISION_REVOKED = 2;
	public static final Integer CERT_DECISION_CERTIFIED_CONDITIONALLY = 3;

	private RiskConstants() {
	}
}
