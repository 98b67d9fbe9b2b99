package oracle.iam.configservice.api;

/**
 * Names used by the configuration service: the configurable entities and the values of the
 * attribute properties.
 */
public interface Constants {

    /**
     * A configurable entity: its entity-manager type, its table and its definition's path in the
     * metadata store.
     */
    public enum Entity {
        USER("User", "USR"),
        ROLE("Role", "UGP"),
        ORGANIZATION("Organization", "ACT"),
        LDAP_USER("LDAPUser", null),
        LDAP_ROLE("LDAPRole", null);

        private final String value;
        private final String table;

        Entity(String value, String table) {
            this.value = value;
            this.table = table;
        }

        public String getValue() {
            return value;
        }

        public String getTable() {
            return table;
        }

        public String getConfigPath() {
            return "/" + value + ".xml";
        }

        /** The directory entity kept in step with this one, or null. */
        public Entity getLDAPSyncEntity() {
            return this == USER ? LDAP_USER : this == ROLE ? LDAP_ROLE : null;
        }
    }

    public enum Encryption {
        CLEAR, ENCRYPT
    }

    public enum DisplayType {
        SECRET, TEXTAREA, LOV, TEXT, CHECKBOX, LOCALE, TIME_ZONE, NUMBER, DATE_ONLY, DOUBLE, ENTITY
    }

    /** The data types of attributes as forms show them. */
    public enum FrontEndDataType {
        STRING, DATE, NUMBER, BOOLEAN, FLOAT
    }

    public enum BackEndDataType {
        STRING, NUMBER, DATE, BOOLEAN, FLOAT
    }

    public enum ErrorCodes {
        ENTITY_CANNOT_BE_NULL
    }

    /** The kernel operations on an attribute of a "Config" target. */
    public enum AttributeOperation {
        CREATE("CREATE_ATTRIBUTE"), MODIFY("MODIFY_ATTRIBUTE"), DELETE("DELETE_ATTRIBUTE");

        private final String value;

        AttributeOperation(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The properties of an attribute. In an entity definition the first ones are the attribute's
     * own fields; the others are kept in its "properties" metadata, under these names.
     */
    public enum Properties {
        TYPE("type"),
        REQUIRED("required"),
        DEFAULT_VALUE("default"),
        DESCRIPTION("description"),
        MULTI_VALUED("multivalued"),
        MLS("mls"),
        MULTI_REPRESENTED("multirepresented"),
        BACKEND_NAME("column"),
        BACKEND_TYPE("columnType"),
        BACKEND_REQUIRED("columnRequired"),
        CUSTOM("custom"),
        BULK_UPDATABLE("bulkUpdatable"),
        CATEGORY("category"),
        DISPLAY_TYPE("displayType"),
        ENTITY_TYPE("entityType"),
        SUMMARY_ATTRS("summaryAttrs"),
        ENCRYPTION("encryption"),
        VISIBLE("visible"),
        MAX_SIZE("maxSize"),
        CERTIFIABLE("certifiable"),
        POSSIBLE_VALUES_CODE("lookupCode"),
        READ_ONLY("readOnly"),
        USER_SEARCHABLE("searchable"),
        SYSTEM_CONTROLLED("systemControlled"),
        LOOKUP_QUERY("lookupQuery"),
        LOOKUP_QUERY_DISPLAY_COLUMN("lookupQueryDisplayColumn"),
        LOOKUP_QUERY_SAVE_COLUMN("lookupQuerySaveColumn");

        private final String value;

        Properties(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Groups of metadata attached to an entity definition or to one of its attributes. */
    public enum Categories {
        PROPERTIES("properties"),
        CATEGORIES("categories"),
        CATEGORIES_ORDER("categoriesOrder");

        private final String categoryName;

        Categories(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getCategoryName() {
            return categoryName;
        }
    }

    /** The forms whose attribute lists an entity definition keeps. */
    public enum Operation {
        SIMPLE_SEARCH("simpleSearch"),
        ADVANCED_SEARCH("advancedSearch"),
        DERIVED_ATTRIBUTES("derivedAttributes"),
        LOV("lov");

        private final String form;

        Operation(String form) {
            this.form = form;
        }

        public String getKeyForFormAttributes() {
            return form + ".attributes";
        }

        public String getKeyForResultFormAttribues() {
            return form + ".results";
        }
    }

    /** Keys of what the service caches; all of it in one cache category. */
    public enum Cache {
        CACHE_CATEGORY("ConfigService"),
        ATTRIBUTES("attributes"),
        CATEGORIES("categories"),
        DERIVED_ATTRIBUTES("derivedAttributes"),
        LOV_CODES("lovCodes"),
        SEARCHABLE_ATTRIBUTES("searchableAttributes"),
        SIMPLE_SEARCH_ATTRIBUTES("simpleSearchAttributes"),
        ADVANCED_SEARCH_ATTRIBUTES("advancedSearchAttributes"),
        SEARCH_RESULTS_TABLE_ATTRIBUTES("searchResultsTableAttributes"),
        ENTITY_KEY("entityKey");

        private final String value;

        Cache(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Keys of META-INF/ConfigServiceQueries.sql. */
    public enum SqlScripts {
        GET_LKU_KEY, GET_LKV_VALUES, GET_LKU_CODES
    }

    public enum TableColumns {
        LKU_KEY, LKU_TYPE_STRING_KEY, LKV_ENCODED, LKV_DECODED
    }
}
