package oracle.iam.identity.utils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Collections;
import oracle.iam.api.OIMService;
import oracle.iam.configservice.api.Constants;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Identity;
import oracle.iam.oimdataproviders.impl.OIMUserDataProvider;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.IMultiValueDeltaData;
import oracle.iam.platform.entitymgr.vo.MultiValueSet;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

/**
 * Helpers shared by the identity services and their event handlers.
 */
public class Utils {

    private static final Logger LOGGER = SuperLogger.getLogger();

    private static final String EMAIL_PATTERN = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    /** A number that stands for the id, the same for the same id (a directory entry's hash of its GUID). */
    public static int generateHash(String id) {
        return id.hashCode();
    }

    /**
     * Key of the user on whose behalf the running request acts, from the request data in the
     * context; null outside a request.
     */
    @SuppressWarnings("unchecked")
    public static String getRequesterID() {
        Object requestData = ContextManager.getValue("requestData");
        if (!(requestData instanceof Map)) {
            return null;
        }
        Object requester = ((Map<String, ContextAware>) requestData).get("requesterKey");
        return requester == null ? null : String.valueOf(((ContextAware) requester).getObjectValue());
    }

    /**
     * The value of a system configuration property, or null when it is not set.
     */
    public static String getSystemProperty(String keyword) {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT PTY_VALUE FROM PTY WHERE PTY_KEYWORD = ?")) {
            ps.setString(1, keyword);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }

    public static String getEmailValidationPattern() {
        return EMAIL_PATTERN;
    }

    /**
     * A copy of the identity in which each multi-language value (a map of locale code to value)
     * is replaced by its "base" value; none for none.
     */
    public static Identity getNonMLSIdentity(Identity identity) {
        if (identity == null) {
            return null;
        }
        Identity copy = new User(identity.getEntityId());
        for (Map.Entry<String, Object> attr : identity.getAttributes().entrySet()) {
            Object value = attr.getValue();
            copy.setAttribute(attr.getKey(), value instanceof Map ? ((Map<?, ?>) value).get("base") : value);
        }
        return copy;
    }

    /**
     * Adds the names of the entity's summary attributes, which its data provider reads from other
     * tables.
     */
    public static void insertForeignSearchAttrs(Set<String> attrs, String entityType) {
        if ("User".equals(entityType)) {
            attrs.addAll(OIMUserDataProvider.keyUserForeignSearchColumnLabelMapping.values());
        }
    }

    public static void addToInterEventData(AbstractGenericOrchestration orchestration, String key, Serializable value) {
        orchestration.getInterEventData().put(key, value);
    }

    /**
     * Whether the server keeps users of several tenants apart: the system property "MTFriendly".
     */
    public static boolean isMTFriendly() {
        return Boolean.parseBoolean(getSystemProperty("MTFriendly"));
    }

    /**
     * The name without the tenant's prefix ("tenant.name" gives "name").
     */
    public static String generateNameWithoutPrefix(String tenantName, String name) {
        String prefix = tenantName + ".";
        return tenantName != null && name != null && name.startsWith(prefix) ? name.substring(prefix.length()) : name;
    }

    public static void logOrchestration(AbstractGenericOrchestration orchestration, String handler) {
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.logp(Level.FINEST, handler, orchestration.getOperation(), orchestration.getTarget().getType() + " "
                + Arrays.toString(orchestration.getTarget().getAllEntityId()) + " " + orchestration.getInterEventData());
        }
    }

    /**
     * Copies the status-control attributes that params holds, a null value too (auto-delete date,
     * manual lock, lock time), into the controls of a status change.
     */
    public static void updateStatusControlAttr(Map<String, Object> params, Map<String, Object> controls) {
        for (UserManagerConstants.AttributeName name : new UserManagerConstants.AttributeName[] {
                UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON,
                UserManagerConstants.AttributeName.MANUALLY_LOCKED,
                UserManagerConstants.AttributeName.ACCOUNT_LOCKED_ON }) {
            if (params.containsKey(name.getId())) {
                controls.put(name.getId(), params.get(name.getId()));
            }
        }
    }

    /** A request attribute of the name, value and type, multi-valued or not. */
    public static RequestEntityAttribute getRequestAttribute(String name, Serializable value, RequestEntityAttribute.TYPE type,
            boolean multiValued) {
        RequestEntityAttribute attribute = new RequestEntityAttribute(name, value, type == null ? RequestEntityAttribute.TYPE.String : type);
        attribute.setMultiValued(multiValued);
        return attribute;
    }

    /** Whether users are kept in the database: the platform's answer from the setting. */
    public static boolean isDBDataProvider() {
        return OIMEnv.isDBDataProvider();
    }

    /** Whether users are kept in a directory: the platform's answer from the setting. */
    public static boolean isLDAPDataProvider() {
        return OIMEnv.isLDAPDataProvider();
    }

    /** The failure of a handler's event: the bundle's text of the code and data, caused by cause. */
    public static EventFailedException createEventFailedException(Throwable cause, String methodName, String errorCode, Object[] errorData) {
        EventFailedException efe = new EventFailedException(LRB.DEFAULT.getString(errorCode, errorData), cause);
        efe.setErrorCode(errorCode);
        return efe;
    }

    /** The failure of a handler's event: the bundle's text of the code. */
    public static EventFailedException createEventFailedException(String methodName, String errorCode) {
        return createEventFailedException(null, methodName, errorCode, null);
    }

    /** Trims the text values of the multivalued attribute's value, in place. */
    public static void trim(IMultiValueData values) {
        List<Object> trimmed = new ArrayList<Object>();
        for (Object value : values) {
            trimmed.add(value instanceof String ? ((String) value).trim() : value);
        }
        values.clear();
        values.addAll(trimmed);
    }

    /**
     * The new value of the user's multivalued attribute as the store takes it: a change of its
     * values and a set of values as they are, any other set as a set of its values but null, a
     * single value as a set of one.
     */
    public static Object processMVAAttribute(Entity user, String name, Object value, AttributeDefinition definition) {
        if (value instanceof IMultiValueData || value instanceof IMultiValueDeltaData) {
            return value;
        }
        IMultiValueData values = new MultiValueSet();
        if (value instanceof Set) {
            values.addAll((Set<?>) value);
            values.remove(null);
        } else {
            values.add(value);
        }
        return values;
    }

    /** Copies the password attributes that the parameters hold (the generated flag) into the controls of a create. */
    public static void updateOrchWithPwdAttr(Map<String, Serializable> params, Map<String, Object> controls) {
        String generated = UserManagerConstants.AttributeName.PASSWORD_GENERATED.getId();
        if (params.containsKey(generated)) {
            Object value = params.get(generated);
            controls.put(generated, value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value);
        }
    }

    /**
     * One entity a key, of the type and operation of the request model, holding the orchestration
     * parameters as its data; a parameter without a value is left out unless includeNullValues.
     */
    public static List<RequestEntity> prepareRequestEntity(Set<String> entityKeys,
            HashMap<String, Serializable> parameters, String modelName, boolean includeNullValues)
            throws RequestServiceException {
        RequestModel model = RequestRepository.getInstance().getRequestModel(modelName);
        List<RequestEntity> entities = new ArrayList<RequestEntity>();
        for (String entityKey : entityKeys) {
            RequestEntity entity = new RequestEntity();
            entity.setEntityType(model.getEntityType());
            entity.setOperation(model.getOperation());
            entity.setEntityKey(entityKey);
            List<RequestEntityAttribute> data = new ArrayList<RequestEntityAttribute>();
            for (Map.Entry<String, Serializable> parameter : parameters.entrySet()) {
                if (parameter.getValue() != null || includeNullValues) {
                    RequestEntityAttribute attribute = new RequestEntityAttribute();
                    attribute.setName(parameter.getKey());
                    attribute.setValue(parameter.getValue());
                    data.add(attribute);
                }
            }
            entity.setEntityData(data);
            entities.add(entity);
        }
        return entities;
    }

    /** The values as texts (null stays null). */
    public static String[] copyToStringArray(Object[] values) {
        if (values == null) {
            return null;
        }
        String[] texts = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            texts[i] = values[i] == null ? null : values[i].toString();
        }
        return texts;
    }

    /** The name with the tenant's prefix ("name" gives "tenant.name"); without a tenant, the name. */
    public static String generateName(String tenantName, String name) {
        return tenantName == null || name == null ? name : tenantName + "." + name;
    }

    /** The tenant's name: the name of the organization of the key, or null without one. */
    public static String getTenantName(String tenantId) {
        if (tenantId == null) {
            return null;
        }
        Entity org = Platform.getService(EntityManager.class).findEntity("Organization", tenantId);
        return org == null ? null : (String) org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
    }

    /** The message, else the bundle's text of the code and its data. */
    public static String getErrorMessage(String message, String errorCode, Serializable[] errorData) {
        return message != null ? message : LRB.DEFAULT.getString(errorCode, (Object[]) errorData);
    }

    /** The signed-in user's key. */
    public static String getLoggedUserKey() {
        Object key = ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        return key == null ? null : key.toString();
    }

    /** The key of the subject that authorization checks ask about: the signed-in user. */
    public static String getSubjectKey() {
        return getLoggedUserKey();
    }

    public static void addParameters(Orchestration orchestration, Map<String, Object> params) {
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                orchestration.addParameter(e.getKey(), (Serializable) e.getValue());
            }
        }
    }

    /** The signed-in user as the entity's creator and last updater ("Created By", "Updated By"). */
    public static void populateCreateBy(Orchestration orchestration) {
        String userKey = getLoggedUserKey();
        if (userKey != null) {
            orchestration.addParameter("Created By", Long.valueOf(userKey));
        }
        populateUpdateBy(orchestration);
    }

    /** The signed-in user as the entities' last updater ("Updated By"). */
    public static void populateUpdateBy(AbstractGenericOrchestration orchestration) {
        String userKey = getLoggedUserKey();
        if (userKey == null) {
            return;
        }
        if (orchestration instanceof BulkOrchestration) {
            for (HashMap<String, Serializable> params : ((BulkOrchestration) orchestration).getBulkParameters()) {
                params.put("Updated By", Long.valueOf(userKey));
            }
        } else {
            orchestration.addParameter("Updated By", Long.valueOf(userKey));
        }
    }

    /** The key of the entity that the value names: its key, or with isName its name; else the type's NoSuch failure. */
    public static String getEntityId(String entityType, String value, boolean isName)
            throws NoSuchRoleException, NoSuchUserException, NoSuchOrganizationException {
        Map<String, Object> controls = new HashMap<String, Object>();
        controls.put("isNameAttribute", isName);
        return getEntityId(entityType, value, controls);
    }

    /**
     * The key of the entity that the value names (control "isNameAttribute": by its name, else by
     * its key); a deleted user counts only with control "includeDeletedUsers".
     */
    public static String getEntityId(String entityType, String value, Map<String, Object> controls)
            throws NoSuchRoleException, NoSuchUserException, NoSuchOrganizationException {
        boolean isName = Boolean.TRUE.equals(controls.get("isNameAttribute"));
        boolean includeDeleted = Boolean.TRUE.equals(controls.get("includeDeletedUsers"));
        EntityManager em = Platform.getService(EntityManager.class);
        Entity found = null;
        if (value != null) {
            if (isName) {
                List<Entity> matches = em.findEntities(entityType,
                        new SearchCriteria(nameAttribute(entityType), value, SearchCriteria.Operator.EQUAL), null, 1, -1, null, null);
                found = matches.isEmpty() ? null : matches.get(0);
            } else if (value.matches("\\d+")) {
                try {
                    found = em.findEntity(entityType, value);
                } catch (ProviderException e) {
                    // the provider's lookup fails for a key that names no row
                    found = null;
                }
            }
        }
        if (found != null && "User".equals(entityType) && !includeDeleted && UserManagerConstants.AttributeValues.USER_STATUS_DELETED
                .getId().equals(found.getAttribute(UserManagerConstants.AttributeName.STATUS.getId()))) {
            found = null;
        }
        if (found == null) {
            if ("Role".equals(entityType)) {
                throw new NoSuchRoleException(LRB.DEFAULT.getString("IAM-3056005", value), "IAM-3056005");
            }
            if ("User".equals(entityType)) {
                throw new NoSuchUserException(LRB.DEFAULT.getString("IAM-3050006", value), "IAM-3050006");
            }
            NoSuchOrganizationException e = new NoSuchOrganizationException(LRB.DEFAULT.getString("IAM-3051010", value));
            e.setErrorCode("IAM-3051010");
            throw e;
        }
        return found.getID();
    }

    private static String nameAttribute(String entityType) {
        if ("Role".equals(entityType)) {
            return RoleManagerConstants.ROLE_NAME;
        }
        if ("User".equals(entityType)) {
            return UserManagerConstants.AttributeName.USER_LOGIN.getId();
        }
        return OrganizationManagerConstants.AttributeName.ORG_NAME.getId();
    }

    public static EntityIds getEntityIds(String entityType, Set<String> values, boolean isName)
            throws NoSuchRoleException, NoSuchUserException, NoSuchOrganizationException {
        Map<String, Object> controls = new HashMap<String, Object>();
        controls.put("isNameAttribute", isName);
        return getEntityIds(entityType, values, controls);
    }

    /** The keys of the entities that the values name, as getEntityId finds them, and the values that name none. */
    public static EntityIds getEntityIds(String entityType, Set<String> values, Map<String, Object> controls)
            throws NoSuchRoleException, NoSuchUserException, NoSuchOrganizationException {
        EntityIds ids = new EntityIds();
        for (String value : values) {
            try {
                ids.getValidIds().add(getEntityId(entityType, value, controls));
            } catch (NoSuchRoleException | NoSuchUserException | NoSuchOrganizationException e) {
                ids.getInvalidIds().add(value);
            }
        }
        return ids;
    }

    /** Runs the request data through the unified service. */
    public static OperationResult invokeUnifiedService(RequestData requestData, OIMService.Intent intent) throws OIMServiceException {
        return Platform.getService(OIMService.class).doOperation(requestData, intent);
    }

    /** The request data of the model for a new entity: one target entity holding the identity's attributes. */
    public static RequestData prepareRequestData(Identity identity, String modelName) throws RequestServiceException {
        return prepareRequestData(Collections.<String>singleton(null), identity, modelName);
    }

    /**
     * The request data of the model: one target entity a key, each holding the identity's
     * attributes, typed by their values.
     */
    public static RequestData prepareRequestData(Set<String> entityKeys, Identity identity, String modelName)
            throws RequestServiceException {
        HashMap<String, Serializable> parameters = new HashMap<String, Serializable>();
        if (identity != null) {
            for (Map.Entry<String, Object> attr : identity.getAttributes().entrySet()) {
                parameters.put(attr.getKey(), (Serializable) attr.getValue());
            }
        }
        List<RequestEntity> entities = prepareRequestEntity(entityKeys, parameters, modelName, false);
        for (RequestEntity entity : entities) {
            for (RequestEntityAttribute attribute : entity.getEntityData()) {
                attribute.setType(typeOf(attribute.getValue()));
            }
        }
        RequestData data = new RequestData();
        data.setTargetEntities(entities);
        return data;
    }

    private static RequestEntityAttribute.TYPE typeOf(Object value) {
        if (value instanceof Long || value instanceof Integer) {
            return RequestEntityAttribute.TYPE.Long;
        }
        if (value instanceof Boolean) {
            return RequestEntityAttribute.TYPE.Boolean;
        }
        if (value instanceof java.util.Date) {
            return RequestEntityAttribute.TYPE.Date;
        }
        return RequestEntityAttribute.TYPE.String;
    }

    /** Adds "Force Unlink" to each target entity of the request data. */
    public static void populateForceUnlink(RequestData requestData, boolean forceUnlink) {
        for (RequestEntity entity : requestData.getTargetEntities()) {
            entity.getEntityData().add(new RequestEntityAttribute("Force Unlink", forceUnlink, RequestEntityAttribute.TYPE.Boolean));
        }
    }

    /**
     * The rule's attributes must be searchable attributes of the entity (IAM-3056147); a failure
     * is the kernel's validation failure.
     */
    public static void validateSearchRule(SearchCriteria rule, Constants.Entity entity) throws ValidationFailedException {
        if (rule == null) {
            return;
        }
        Object first = rule.getFirstArgument();
        if (first instanceof SearchCriteria) {
            validateSearchRule((SearchCriteria) first, entity);
            validateSearchRule((SearchCriteria) rule.getSecondArgument(), entity);
            return;
        }
        oracle.iam.platform.entitymgr.vo.AttributeDefinition definition = Platform.getService(EntityManager.class)
                .getEntityDefinition(entity.getValue()).getAttributeDefinition(String.valueOf(first));
        if (definition == null) {
            ValidationFailedException e = new ValidationFailedException(LRB.DEFAULT.getString("IAM-3056147", first));
            e.setErrorCode("IAM-3056147");
            e.setErrorData(new Object[] { first });
            throw e;
        }
    }

    /**
     * After the entity's definition changed (attributes imported): the membership rules that the
     * rule engine keeps in the attribute names of the definition are read again.
     */
    public static void updateEntityDefinition(Constants.Entity entity) {
        Cache.getInstance().flushGroup("RuleDefinition");
    }
}
