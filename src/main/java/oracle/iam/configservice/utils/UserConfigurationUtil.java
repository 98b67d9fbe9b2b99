package oracle.iam.configservice.utils;

import java.util.List;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AccessDeniedException;
import oracle.iam.configservice.exception.AttributeAlreadyExistsException;
import oracle.iam.configservice.exception.AttributeCannotBeRequiredException;
import oracle.iam.configservice.exception.CannotModifyForSystemAttributeException;
import oracle.iam.configservice.exception.CategoryDoesNotExistException;
import oracle.iam.configservice.exception.EncryptedAttributeCannotBeSearchableException;
import oracle.iam.configservice.exception.IncompatibleDataTypesException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Checks and normalizations of attribute definitions before the configuration service stores them.
 */
public final class UserConfigurationUtil {

    /** The key of the seeded administrators role, whose members may change the configuration. */
    private static final String ADMINISTRATORS_ROLE_KEY = "1";

    private UserConfigurationUtil() {
    }

    /** Fails with the message of the code unless the signed-in user holds the administrators role. */
    public static void checkAuthorization(Object action, String messageCode, String className, String methodName) {
        List<?> roles = (List<?>) ContextManager.getUserPreference(ContextManager.USERDETAILS.ROLES.getKey());
        if (roles == null || !roles.contains(ADMINISTRATORS_ROLE_KEY)) {
            SuperLogger.getLogger().logp(java.util.logging.Level.SEVERE, className, methodName, messageCode,
                    new Object[] { ContextManager.getOIMUser(), action });
            AccessDeniedException e = new AccessDeniedException(LRB.DEFAULT.getString(messageCode,
                    new Object[] { ContextManager.getOIMUser(), action }));
            e.setErrorCode(messageCode);
            throw e;
        }
    }

    /** The column type follows the attribute's type where none is given: string, number, date, ... */
    public static void determineDataTypes(AttributeDefinition ad) {
        if (ad.getBackendType() == null && ad.getType() != null) {
            String type = ad.getType().toLowerCase();
            ad.setBackendType(type.equals("double") ? "float" : type);
        }
    }

    /** An attribute without encryption is stored in the clear. */
    public static void fixValues(AttributeDefinition ad) {
        if (ad.getEncryption() == null) {
            ad.setEncryption(Constants.Encryption.CLEAR);
        }
    }

    public static void validateCreateAttribute(Constants.Entity entityType, AttributeDefinition ad) {
        try {
            new EntityUtil().getAttribute(entityType, ad.getName());
            throw new AttributeAlreadyExistsException(ad.getName());
        } catch (NoSuchAttributeException e) {
            // a new name
        }
        if (ad.isRequired() && ad.getDefaultValue() == null) {
            throw new AttributeCannotBeRequiredException(ad.getName());
        }
        if (new EntityUtil().getCategory(entityType, ad.getCategory()) == null) {
            throw new CategoryDoesNotExistException(ad.getCategory());
        }
        checkSearchable(ad);
    }

    public static void validateUpdate(Constants.Entity entityType, AttributeDefinition ad) {
        AttributeDefinition original = new EntityUtil().getAttribute(entityType, ad.getName());
        if (original.getType() != null && !original.getType().equalsIgnoreCase(ad.getType())) {
            throw new IncompatibleDataTypesException(ad.getName());
        }
        if (!original.isCustomAttribute() && !String.valueOf(original.getEncryption()).equals(ad.getEncryption())) {
            throw new CannotModifyForSystemAttributeException(ad.getName());
        }
        checkSearchable(ad);
    }

    private static void checkSearchable(AttributeDefinition ad) {
        if (Constants.Encryption.ENCRYPT.name().equals(ad.getEncryption()) && ad.isUserSearchable()) {
            throw new EncryptedAttributeCannotBeSearchableException(ad.getName());
        }
    }
}
