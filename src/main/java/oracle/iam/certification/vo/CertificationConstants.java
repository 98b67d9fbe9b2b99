package oracle.iam.certification.vo;

/**
 * Constants of the certification engine: certification states (phase ranges ordered so that a
 * state lies between its phase's start and its verify state), line-item decisions and statuses,
 * certifier types, definition dependencies and the ids of the action history.
 */
public interface CertificationConstants {

    Integer STATE_NEW = 0;
    Integer STATE_IN_PROGRESS = 1;
    Integer STATE_PHASE_1 = 10;
    Integer STATE_PHASE_1_D = 11;
    Integer STATE_PHASE_1_V = 12;
    Integer STATE_PHASE_2 = 20;
    Integer STATE_PHASE_2_D = 21;
    Integer STATE_PHASE_2_V = 22;
    Integer STATE_FINAL_REVIEW = 30;
    Integer STATE_COMPLETE = 40;
    Integer STATE_EXPIRED = 50;

    Integer STATUS_CERTIFIED = 1;
    Integer STATUS_REVOKED = 2;
    Integer STATUS_EXCEPTION_ALLOWED = 3;
    Integer STATUS_ABSTAIN = 4;

    Integer LINE_ITEM_REVOKED = 2;
    Integer LINE_ITEM_ABSTAINED = 4;
    Integer LINE_ITEM_CLAIMED = 5;
    Integer LINE_ITEM_DELEGATED = 6;
    Integer LINE_ITEM_REASSIGNED = 7;
    Integer USER_DOES_NOT_WORK_FOR_ME = 8;
    Integer ATTRIBUTE_VALUE_BELONGS_TO_ME = 1;
    Long SELECTION_TYPE_USER_SELECTION = 1L;

    String REMEDIATION_STATUS_REQUESTED = "Requested";

    Long CERTIFIER_TYPE_GLOBAL_USER_MANAGER = -1L;
    Long CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER = -2L;
    Long CERTIFIER_TYPE_ROLE_OWNER = -3L;
    Long CERTIFIER_TYPE_APP_INSTANCE_OWNER = -4L;
    Long CERTIFIER_TYPE_DATA_OWNER = -5L;
    Long CERTIFIER_TYPE_CUSTOM_METHOD = -6L;

    Integer CERTIFICATION_DEFINITION_DEPENDENCY_EVENT_LISTENER = 1;
    Integer CERTIFICATION_DEFINITION_DEPENDENCY_JOB = 2;

    Long ACTION_HISTORY_SCHEDULER_ID = -1L;
    Long ACTION_HISTORY_CERT_SERVER_ID = -2L;
    Long ACTION_HISTORY_CALC_FRD_ID = -3L;
    Long ACTION_HISTORY_ID_TYPE_NONE = 0L;
    Long ACTION_HISTORY_ID_TYPE_ALL = 1L;

    /** The kinds of line items of a certification. */
    enum EntityType {
        NONE, ALL, USER, ROLE, USER_ROLE, ROLE_USER, ACCOUNT, ACCOUNT_ATTRIBUTE_VALUE, APPLICATION_INSTANCE, POLICY,
        POLICY_ATTRIBUTE_VALUE, ENTITLEMENT_DEFINITION, ENTITLEMENT_DEFINITION_USER;

        /** The type of the key that the tables hold (its position). */
        public static EntityType findByKey(int key) {
            return values()[key];
        }

        public boolean equalsIgnoreCase(String name) {
            return name().equalsIgnoreCase(name);
        }
    }

    /** What a reviewer id names. */
    enum ReviewerIdType {
        USER
    }
}
