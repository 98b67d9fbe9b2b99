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
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Identity;
import oracle.iam.oimdataproviders.impl.OIMDataProvider;
import oracle.iam.oimdataproviders.impl.OIMUserDataProvider;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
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
     * is replaced by its "base" value.
     */
    public static Identity getNonMLSIdentity(Identity identity) {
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

    /** Whether users are kept in the database, that is, the User entity's provider is a database provider. */
    public static boolean isDBDataProvider() {
        return Platform.getService(EntityManager.class).getEntityCapability("User", Lookupable.class) instanceof OIMDataProvider;
    }

    /** Whether users are kept in a directory. */
    public static boolean isLDAPDataProvider() {
        return !isDBDataProvider();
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
}
