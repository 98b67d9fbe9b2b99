package oracle.iam.configservice.utils;

import java.util.List;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AccessDeniedException;
import oracle.iam.configservice.exception.AttributeAlreadyExistsException;
import oracle.iam.configservice.exception.AttributeCannotBeRequiredException;
import oracle.iam.configservice.exception.AttributeValidationFailedException;
import oracle.iam.configservice.exception.CannotModifyForSystemAttributeException;
import oracle.iam.configservice.exception.CategoryDoesNotExistException;
import oracle.iam.configservice.exception.EncryptedAttributeCannotBeSearchableException;
import oracle.iam.configservice.exception.IncompatibleDataTypesException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.ValidationFailedException;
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

    /**
     * An attribute without encryption is stored in the clear; one without a column gets the column
     * that the entity definition gives it, usr_udf_ and its name.
     */
    public static void fixValues(AttributeDefinition ad) {
        if (ad.getEncryption() == null) {
            ad.setEncryption(Constants.Encryption.CLEAR);
        }
        if (ad.getBackendName() == null && ad.getName() != null) {
            ad.setBackendName("usr_udf_" + ad.getName().toLowerCase());
        }
    }

    /** The name is part of a column name: a letter, then letters, digits or underscores. */
    public static void validateCreateAttribute(Constants.Entity entityType, AttributeDefinition ad) {
        if (ad.getName() == null || !ad.getName().matches("[A-Za-z][A-Za-z0-9_]*")) {
            AttributeValidationFailedException e = new AttributeValidationFailedException(
                    LRB.DEFAULT.getString("IAM-3020004", new Object[] { ad.getName() }));
            e.setErrorCode("IAM-3020004");
            throw e;
        }
        try {
            new EntityUtil().getAttribute(entityType, ad.getName());
            AttributeAlreadyExistsException e = new AttributeAlreadyExistsException(
                    LRB.DEFAULT.getString("IAM-3020001", new Object[] { ad.getName() }));
            e.setErrorCode("IAM-3020001");
            throw e;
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

    /** A validation failure of the code, with the cause's message as its data. */
    public static ValidationFailedException createValidationFailedException(Throwable cause, String errorCode) {
        ValidationFailedException e = new ValidationFailedException(
                LRB.DEFAULT.getString(errorCode, new Object[] { cause.getMessage() }), cause);
        e.setErrorCode(errorCode);
        return e;
    }

    private static void checkSearchable(AttributeDefinition ad) {
        if (Constants.Encryption.ENCRYPT.name().equals(ad.getEncryption()) && ad.isUserSearchable()) {
            throw new EncryptedAttributeCannotBeSearchableException(ad.getName());
        }
    }
}
