/*
 * Gathers helpers for the request service, reached through one shared instance or as static
 * methods. Request type lookups scan every model in the repository for a case-insensitive match on
 * entity type and operation. The Request and RequestData forms derive that pair from the first
 * target entity, else from the first beneficiary's first entity. User, organization and role
 * lookups fetch only the named attributes through the entity manager and flatten multi-language
 * values with LocaleUtil. Masked values are encrypted and decrypted with one named key and
 * encoding, and draft cleanup asks the request engine whether a data set masks each attribute
 * name.
 */
package oracle.iam.request.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.configservice.api.LocaleUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.RequestProvHelper;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestContext;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

/**
 * Helpers of the request service: the model of a request, the users and roles that requests
 * name, the secrecy of masked values and the authorization names of entity types.
 */
public class RequestUtil {

    /** The key that masked request values are encrypted with. */
    private static final String KEY_NAME = "DBSecretKey";
    /**
     * Character encoding that encrypt and decrypt both pass to CryptoUtil, alongside KEY_NAME.
     */
    private static final String ENCODING = "UTF-8";

    /**
     * Created eagerly when the class loads; the static fillRequesterAndModelName uses it to reach
     * the instance method getRequestType.
     */
    private static final RequestUtil INSTANCE = new RequestUtil();

    public static RequestUtil getInstance() {
        return INSTANCE;
    }

    /** The name of the request model for the operation on the entity type (case ignored). */
    public String getRequestType(String entityType, String operation) throws RequestServiceException {
        RequestRepository repository = RequestRepository.getInstance();
        // Walks every model name in the repository and returns the first whose entity type and
        // operation both match, ignoring case. For example, "user" with "create" matches a model
        // declared as User and CREATE. When several models match, the order in which the
        // repository lists names decides which one is returned.
        for (String name : repository.getAllModelNames()) {
            RequestModel model = repository.getRequestModel(name);
            if (model.getEntityType().equalsIgnoreCase(entityType) && model.getOperation().equalsIgnoreCase(operation)) {
                return name;
            }
        }
        // No model matched, so both inputs become message parameters and the error names what was
        // asked for.
        Serializable[] params = { entityType, operation };
        throw new RequestServiceException("IAM-2050032", LRB.DEFAULT.getString("IAM-2050032", params), params);
    }

    /** The request's model: the one it names, else the one of its first entity. */
    public String getRequestType(Request request) throws RequestServiceException {
        // An explicit model name wins even if it disagrees with the entities, so the derivation
        // below runs only for requests that have none yet.
        if (request.getRequestModelName() != null) {
            return request.getRequestModelName();
        }
        return getRequestType(request.getBeneficiaries(), request.getTargetEntities());
    }

    /** The model of the data's first entity. */
    public String getRequestType(RequestData requestData) throws RequestServiceException {
        return getRequestType(requestData.getBeneficiaries(), requestData.getTargetEntities());
    }

    /**
     * Only the first target entity, or else the first beneficiary's first entity, is consulted. In
     * a mixed request, whichever entity comes first decides the model.
     */
    private String getRequestType(List<Beneficiary> beneficiaries, List<RequestEntity> targetEntities)
        throws RequestServiceException {
        if (targetEntities != null && !targetEntities.isEmpty()) {
            return getRequestType(targetEntities.get(0).getEntityType(), targetEntities.get(0).getOperation());
        }
        // Only the first beneficiary is examined. If it holds no entities, the call fails even
        // when a later beneficiary has some.
        if (beneficiaries != null && !beneficiaries.isEmpty() && beneficiaries.get(0).getTargetEntities() != null
            && !beneficiaries.get(0).getTargetEntities().isEmpty()) {
            RequestBeneficiaryEntity entity = beneficiaries.get(0).getTargetEntities().get(0);
            return getRequestType(entity.getEntityType(), entity.getOperation());
        }
        // Neither list yields an entity: both lists are null or empty, or the first beneficiary
        // has none, so there is nothing to derive a model from.
        throw new RequestServiceException("IAM-2050042", LRB.DEFAULT.getString("IAM-2050042"), null);
    }

    /** The signed-in user (none when anonymous) becomes the requester, and the request gets its model. */
    public static void fillRequesterAndModelName(Request request) throws RequestServiceException {
        String requesterKey = null;
        // A requester key is read from the context preferences only for a real signed-in login; a
        // missing login or the anonymous user leaves the key null.
        String login = ContextManager.getOIMUser();
        if (login != null && !login.equals(ContextManager.ANONYMOUSUSER)) {
            requesterKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        }
        fillRequesterAndModelName(requesterKey, request);
    }

    public static void fillRequesterAndModelName(String requesterKey, Request request) throws RequestServiceException {
        request.setRequesterKey(requesterKey);
        // Runs after the requester key is set, so if model resolution throws, the request already
        // carries the new requester. A model name already on the request is kept unchanged by
        // getRequestType.
        request.setRequestModelName(INSTANCE.getRequestType(request));
    }

    /** The entity that a request's beneficiary entity waits for. */
    public RequestBeneficiaryEntity getDependsOnEntity(RequestBeneficiaryEntity entity) {
        return entity.getDependsOnEntity();
    }

    /** The default text of a multi-language value (its "base" text, else the default language's). */
    public static String getDefaultMLSValue(Map value) {
        return LocaleUtil.getStringValue(value);
    }

    /* Users and roles */

    public Entity getUserDetails(String userKey) {
        // Fetches the User entity without naming attributes; the overload below restricts the
        // fetch to the given names.
        return Platform.getService(EntityManager.class).findEntity("User", userKey);
    }

    public Entity getUserDetails(String userKey, Set<String> attrs) {
        return Platform.getService(EntityManager.class).findEntity("User", userKey, attrs);
    }

    /** The user's display name, or the key when there is no such user. */
    public String getUserDisplayName(String userKey) {
        // A null key returns before any lookup is made.
        if (userKey == null) {
            return null;
        }
        Entity user = getUserDetails(userKey, attrs("Display Name"));
        // The display name may be multi-language, so it is flattened to one text. A missing user,
        // or a name that flattens to null, falls back to the key itself; for example, key "42"
        // with no display name returns "42".
        String name = user == null ? null : LocaleUtil.getStringValue(user.getAttribute("Display Name"));
        return name == null ? userKey : name;
    }

    /** The first, last and display names of the user. */
    public Map<String, String> getUserNames(String userKey) {
        // Keys are whatever attribute names the fetched entity carries, so names the user lacks
        // are simply absent. An unknown user yields an empty map, not null.
        Map<String, String> names = new HashMap<String, String>();
        Entity user = getUserDetails(userKey, attrs("First Name", "Last Name", "Display Name"));
        if (user != null) {
            for (String name : user.getAttributes().keySet()) {
                names.put(name, LocaleUtil.getStringValue(user.getAttribute(name)));
            }
        }
        return names;
    }

    /** The login of the user when the user is active, else null. */
    public String getActiveUserLogin(String userKey) {
        Entity user = getUserDetails(userKey, attrs("User Login", "Status"));
        // The status must equal "Active" exactly, case included. Any other status, or no user at
        // all, yields null.
        return user != null && "Active".equals(user.getAttribute("Status")) ? (String) user.getAttribute("User Login") : null;
    }

    /** The values of the user's custom attributes (those the User definition marks custom). */
    public Map<String, String> getUserUDFattributes(String userKey) {
        EntityManager entityManager = Platform.getService(EntityManager.class);
        Set<String> custom = new HashSet<String>();
        // Reads the User definition on every call and keeps the names whose "properties" metadata
        // has "custom" set to the exact text "true".
        for (AttributeDefinition definition : entityManager.getEntityDefinition("User").getAttributeDefinitions().values()) {
            Map<String, String> properties = definition.getAttachedMetadata("properties");
            if (properties != null && "true".equals(properties.get("custom"))) {
                custom.add(definition.getName());
            }
        }
        Map<String, String> values = new HashMap<String, String>();
        // With no custom attributes defined, the lookup is skipped and the map stays empty.
        // Otherwise every custom name gets an entry holding the flattened value the user has for
        // it.
        Entity user = custom.isEmpty() ? null : entityManager.findEntity("User", userKey, custom);
        if (user != null) {
            for (String name : custom) {
                values.put(name, LocaleUtil.getStringValue(user.getAttribute(name)));
            }
        }
        return values;
    }

    public String getOrganizationName(String organizationKey) {
        Entity organization = Platform.getService(EntityManager.class).findEntity("Organization", organizationKey,
                                                                                  attrs("Organization Name"));
        // The organization name is cast as plain text, whereas the role name below goes through
        // LocaleUtil as a possibly multi-language value.
        return organization == null ? null : (String) organization.getAttribute("Organization Name");
    }

    public String getRoleDisplayName(String roleKey) {
        Entity role = Platform.getService(EntityManager.class).findEntity("Role", roleKey, attrs("Role Name"));
        return role == null ? null : LocaleUtil.getStringValue(role.getAttribute("Role Name"));
    }

    /**
     * Builds the set handed to findEntity so that only these attributes are fetched; repeated
     * names collapse into one.
     */
    private static Set<String> attrs(String... names) {
        Set<String> attrs = new HashSet<String>();
        for (String name : names) {
            attrs.add(name);
        }
        return attrs;
    }

    /**
     * Keeps, of a bulk request's children, those that the signed-in user may see as the
     * beneficiary or the target entity that gives the permission.
     */
    public static void filterChildRequestByLoggedInUser(Request request, String permissionType, String loginUserKey) {
        // Only parent requests are filtered, and only for these two permission types; any other
        // permission type leaves every child in place.
        if (!"true".equals(request.isParent())
            || !("RequestBeneficiary".equals(permissionType) || "TargetEntity".equals(permissionType))) {
            return;
        }
        // Removes through the iterator, so the caller's child list is changed in place while it is
        // walked.
        Iterator<Request> children = request.getChildRequests().iterator();
        while (children.hasNext()) {
            Request child = children.next();
            boolean mine = false;
            // A child stays if any beneficiary key equals the login key, or for TargetEntity, if
            // any entity key does. For example, with children whose beneficiary keys are [5] and
            // [7] and login key 7, only the second child remains. A child with no beneficiaries or
            // entities is dropped.
            if ("RequestBeneficiary".equals(permissionType)) {
                for (Beneficiary beneficiary : child.getBeneficiaries()) {
                    mine |= loginUserKey.equals(beneficiary.getBeneficiaryKey());
                }
            } else {
                for (RequestEntity entity : child.getTargetEntities()) {
                    mine |= loginUserKey.equals(entity.getEntityKey());
                }
            }
            if (!mine) {
                children.remove();
            }
        }
    }

    /* Masked values */

    public void encryptAttribute(RequestEntityAttribute attribute) throws RequestServiceException {
        // The value is replaced by its encrypted text; the attribute name serves only to label the
        // error if encryption fails.
        attribute.setValue(encrypt(attribute.getValue(), attribute.getName()));
    }

    public void encryptAttribute(RequestBeneficiaryEntityAttribute attribute) throws RequestServiceException {
        attribute.setValue(encrypt(attribute.getValue(), attribute.getName()));
    }

    /**
     * Encrypts into a new list and sets it on the attribute, leaving the old list's elements
     * unchanged. A null list is left as it is.
     */
    public void encryptMultiValuedAttribute(RequestEntityAttribute attribute) throws RequestServiceException {
        if (attribute.getValues() != null) {
            List<Serializable> values = new ArrayList<Serializable>();
            for (Serializable value : attribute.getValues()) {
                values.add(encrypt(value, attribute.getName()));
            }
            attribute.setValues(values);
        }
    }

    /**
     * Reverses encryptAttribute; the stored value must be text produced by encrypt with the same
     * key and encoding.
     */
    public void decryptAttribute(RequestEntityAttribute attribute) throws RequestServiceException {
        attribute.setValue(decrypt(attribute.getValue(), attribute.getName()));
    }

    public void decryptAttribute(RequestBeneficiaryEntityAttribute attribute) throws RequestServiceException {
        attribute.setValue(decrypt(attribute.getValue(), attribute.getName()));
    }

    public void decryptMultiValuedAttribute(RequestEntityAttribute attribute) throws RequestServiceException {
        if (attribute.getValues() != null) {
            List<Serializable> values = new ArrayList<Serializable>();
            for (Serializable value : attribute.getValues()) {
                values.add(decrypt(value, attribute.getName()));
            }
            attribute.setValues(values);
        }
    }

    /** The user, role and request of the context travel encrypted. */
    public void encryptRequestContext(RequestContext context) throws RequestServiceException {
        // Each field is encrypted on its own and labelled with its field name in any error. A null
        // field stays null.
        context.setLoginUserId((String) encrypt(context.getLoginUserId(), "loginUserId"));
        context.setLoginUserRole((String) encrypt(context.getLoginUserRole(), "loginUserRole"));
        context.setRequestId((String) encrypt(context.getRequestId(), "requestId"));
    }

    /**
     * Null passes through untouched. A char[] becomes a String of its characters rather than the
     * array's toString, and any other value is encrypted as its toString text. Every failure is
     * wrapped with the attribute name and the cause's message.
     */
    private static Serializable encrypt(Serializable value, String name) throws RequestServiceException {
        if (value == null) {
            return null;
        }
        try {
            return CryptoUtil.encrypt(value instanceof char[] ? new String((char[]) value) : value.toString(), KEY_NAME, ENCODING);
        } catch (Exception e) {
            Serializable[] params = { name, e.getMessage() };
            throw new RequestServiceException("IAM-2050034", LRB.DEFAULT.getString("IAM-2050034", params), params, e);
        }
    }

    /**
     * Null passes through. Any other value is decrypted from its toString text, so this method
     * does not restore the type the value had before encryption; a Long encrypted as "42" comes
     * back in text form.
     */
    private static Serializable decrypt(Serializable value, String name) throws RequestServiceException {
        if (value == null) {
            return null;
        }
        try {
            return CryptoUtil.decrypt(value.toString(), KEY_NAME, ENCODING);
        } catch (Exception e) {
            Serializable[] params = { name, e.getMessage() };
            throw new RequestServiceException("IAM-2050035", LRB.DEFAULT.getString("IAM-2050035", params), params, e);
        }
    }

    /**
     * Clears the values of the attributes that the entities' data sets mask, so that a draft
     * keeps no secret.
     */
    public static void removeSensitiveRequestData(Request request) throws RequestServiceException {
        // Fetches each entity's data set once, then tests every attribute and each of its child
        // attributes against it. Entities without a data set keep all their values.
        RequestRepository repository = RequestRepository.getInstance();
        if (request.getBeneficiaries() != null) {
            for (Beneficiary beneficiary : request.getBeneficiaries()) {
                for (RequestBeneficiaryEntity entity : beneficiary.getTargetEntities()) {
                    RequestDataSet dataSet = repository.getRequestDataSet(entity);
                    for (RequestBeneficiaryEntityAttribute attribute : entity.getEntityData()) {
                        if (isMasked(attribute.getName(), dataSet)) {
                            attribute.setValue(null);
                        }
                        for (RequestBeneficiaryEntityAttribute child : attribute.getChildAttributes()) {
                            if (isMasked(child.getName(), dataSet)) {
                                child.setValue(null);
                            }
                        }
                    }
                }
            }
        }
        if (request.getTargetEntities() != null) {
            for (RequestEntity entity : request.getTargetEntities()) {
                RequestDataSet dataSet = repository.getRequestDataSet(entity);
                for (RequestEntityAttribute attribute : entity.getEntityData()) {
                    if (isMasked(attribute.getName(), dataSet)) {
                        attribute.setValue(null);
                        // Target entity attributes can hold several values, so both the single
                        // value and the value list are cleared here. Their child attributes clear
                        // only the single value.
                        attribute.setValues(null);
                    }
                    for (RequestEntityAttribute child : attribute.getChildAttributes()) {
                        if (isMasked(child.getName(), dataSet)) {
                            child.setValue(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * A missing data set masks nothing. An attribute reference found by name decides on its own,
     * without consulting the data set attribute of that name; only when there is no reference is
     * the data set attribute checked. A null masked flag counts as not masked.
     */
    private static boolean isMasked(String name, RequestDataSet dataSet) {
        if (dataSet == null) {
            return false;
        }
        RequestEngine engine = RequestEngine.getfeatureEngine();
        AttributeReference reference = engine.getAttributeReference(name, dataSet);
        if (reference != null) {
            return Boolean.TRUE.equals(reference.isMasked());
        }
        Attribute attribute = engine.getDataSetAttribute(name, dataSet);
        return attribute != null && Boolean.TRUE.equals(attribute.isMasked());
    }

    /** Whether the data carries additional data: on an entity or as additional request attributes. */
    public static boolean isAdditionalDataPresent(RequestData requestData) {
        // Returns at the first non-empty list: target entities first, then beneficiaries'
        // entities, then request-level additional attributes. If all are null or empty, the result
        // is false.
        if (requestData.getTargetEntities() != null) {
            for (RequestEntity entity : requestData.getTargetEntities()) {
                if (entity.getAdditionalEntityData() != null && !entity.getAdditionalEntityData().isEmpty()) {
                    return true;
                }
            }
        }
        if (requestData.getBeneficiaries() != null) {
            for (Beneficiary beneficiary : requestData.getBeneficiaries()) {
                for (RequestBeneficiaryEntity entity : beneficiary.getTargetEntities()) {
                    if (entity.getAdditionalEntityData() != null && !entity.getAdditionalEntityData().isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return requestData.getAdditionalAttributes() != null && !requestData.getAdditionalAttributes().isEmpty();
    }

    /* Data sets and authorization */

    public static RequestDataSet getRequestDataSet(RequestEntity entity) throws RequestServiceException {
        // Static route to the repository lookup, for callers that do not hold the instance.
        return RequestRepository.getInstance().getRequestDataSet(entity);
    }

    /** The resource that the authorization service guards for the entity type; null for others. */
    public PolicyConstants.Resources getAuthzResourceTypeForEntitytype(String entityType) {
        // Compares the type name against the four OIMType values, ignoring case; each maps to its
        // resource and any other type gives null.
        if (OIMType.User.getValue().equalsIgnoreCase(entityType)) {
            return PolicyConstants.Resources.USER;
        } else if (OIMType.Role.getValue().equalsIgnoreCase(entityType)) {
            return PolicyConstants.Resources.ROLE;
        } else if (OIMType.ApplicationInstance.getValue().equalsIgnoreCase(entityType)) {
            return PolicyConstants.Resources.APPLICATION_INSTANCE;
        } else if (OIMType.Entitlement.getValue().equalsIgnoreCase(entityType)) {
            return PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT;
        }
        return null;
    }

    /**
     * The action of an operation on an entity type, given as "operation entity type": the
     * constant of the operation's name among the actions on that type, e.g. "MODIFY Role" is
     * RoleActions.MODIFY; null when there is none.
     */
    public PolicyConstants.Actions getAuthzAction(String operationAndEntityType) {
        // Splits only at the first space, so "MODIFY Role" gives "MODIFY" and "Role" and
        // everything after that space stays whole. The input must contain a space, since names[1]
        // is read unconditionally.
        String[] names = operationAndEntityType.split(" ", 2);
        // Searches PolicyConstants' public member classes for an enum implementing Actions whose
        // simple name equals the type plus "Actions", ignoring case. It then returns the constant
        // whose name equals the operation, also ignoring case, so "modify role" finds
        // RoleActions.MODIFY too.
        for (Class<?> actions : PolicyConstants.class.getClasses()) {
            if (actions.isEnum() && PolicyConstants.Actions.class.isAssignableFrom(actions)
                && actions.getSimpleName().equalsIgnoreCase(names[1] + "Actions")) {
                for (Object action : actions.getEnumConstants()) {
                    if (((Enum<?>) action).name().equalsIgnoreCase(names[0])) {
                        return (PolicyConstants.Actions) action;
                    }
                }
            }
        }
        // Reached when no enum has that name or no constant has that operation.
        return null;
    }

    /** The key that authorization checks an entity of a request by: the entity's own key. */
    public String getAuthorizationEntityKey(String entityKey, OIMType entityType, String operation) {
        // The type and operation are accepted but play no part in the result.
        return entityKey;
    }

    public List<String> getAuthorizationEntityKeys(List<String> entityKeys, OIMType entityType, String operation) {
        // Maps each key in order, so the result lines up index by index with the input.
        List<String> keys = new ArrayList<String>();
        for (String entityKey : entityKeys) {
            keys.add(getAuthorizationEntityKey(entityKey, entityType, operation));
        }
        return keys;
    }

    /**
     * For an entitlement revoked, each entity key with the key it is authorized by; null for any
     * other operation.
     */
    public static Map<String, String> getEntityInstanceKeyMap(OIMType entityType, String operation,
                                                             List<String> entityKeys, List<String> authzEntityKeys) {
        // Only the exact operation "REVOKE", case included, on the Entitlement type builds a map;
        // every other pair returns null.
        if (!"REVOKE".equals(operation) || entityType != OIMType.Entitlement) {
            return null;
        }
        Map<String, String> keys = new HashMap<String, String>();
        // Pairs the lists by position, so entity key i maps to authorization key i. The second
        // list must be at least as long as the first, and a repeated entity key keeps its last
        // pairing.
        for (int i = 0; i < entityKeys.size(); i++) {
            keys.put(entityKeys.get(i), authzEntityKeys.get(i));
        }
        return keys;
    }

    /** The provisioning service's helper: the plug-in registered for it, null when none is. */
    public static RequestProvHelper getProvHelper() throws RequestServiceException {
        try {
            // Looks up plug-ins registered under the helper interface's class name and
            // instantiates the first one listed; any further registrations are ignored.
            List<Plugin> plugins = PluginFramework.getPluginRegistry().getPlugins(RequestProvHelper.class.getName());
            return plugins.isEmpty() ? null : (RequestProvHelper) plugins.get(0).getInstance();
        } catch (PluginException e) {
            // A plug-in failure is rewrapped with the interface name and the cause's message.
            Serializable[] params = { RequestProvHelper.class.getName(), e.getMessage() };
            throw new RequestServiceException("IAM-2050040", LRB.DEFAULT.getString("IAM-2050040", params), params, e);
        }
    }
}
