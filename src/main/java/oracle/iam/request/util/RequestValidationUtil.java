/*
 * Validates the extra named values a request carries at three levels: target entities, each
 * beneficiary's entities, and the request's own additional attributes.
 * validateAdditionalRequestData visits these levels in that order. Every item goes through the
 * same check, so the first bad item stops validation with an exception. Each item judges its own
 * value type and length against the shared limit.
 */
package oracle.iam.request.util;

import java.io.Serializable;
import java.util.List;

import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestTemplateAttribute;

/**
 * Checks of a request's additional data: the named values beside the data sets' attributes, on
 * the entities and on the request. Each needs a name and a value of its type, of at most 4000
 * characters.
 */
public final class RequestValidationUtil {

    /**
     * Passed to each attribute's isLengthValid and also quoted in the length error, so changing it
     * changes both the check and the message.
     */
    private static final int MAX_LENGTH = 4000;

    private RequestValidationUtil() {
    }

    public static void validateAdditionalRequestData(RequestData requestData) throws RequestServiceException {
        // A null list at any level is skipped rather than rejected.
        if (requestData.getTargetEntities() != null) {
            validateAdditionalDataInTargetEntites(requestData.getTargetEntities());
        }
        if (requestData.getBeneficiaries() != null) {
            for (Beneficiary beneficiary : requestData.getBeneficiaries()) {
                if (beneficiary.getTargetEntities() != null) {
                    validateAdditionalDataInBeneficiaryEntities(beneficiary.getTargetEntities());
                }
            }
        }
        if (requestData.getAdditionalAttributes() != null) {
            validateAdditionalRequestAttributes(requestData.getAdditionalAttributes());
        }
    }

    /**
     * Entities without additional data pass; the list of entities itself must not be null.
     */
    public static void validateAdditionalDataInTargetEntites(List<RequestEntity> entities) throws RequestServiceException {
        for (RequestEntity entity : entities) {
            if (entity.getAdditionalEntityData() != null) {
                for (RequestEntityAttribute attribute : entity.getAdditionalEntityData()) {
                    check(attribute.getName(), attribute.getType(), attribute.isValueValid(), attribute.isLengthValid(MAX_LENGTH));
                }
            }
        }
    }

    public static void validateAdditionalDataInBeneficiaryEntities(List<RequestBeneficiaryEntity> entities)
        throws RequestServiceException {
        for (RequestBeneficiaryEntity entity : entities) {
            if (entity.getAdditionalEntityData() != null) {
                for (RequestBeneficiaryEntityAttribute attribute : entity.getAdditionalEntityData()) {
                    check(attribute.getName(), attribute.getType(), attribute.isValueValid(), attribute.isLengthValid(MAX_LENGTH));
                }
            }
        }
    }

    public static void validateAdditionalRequestAttributes(List<RequestTemplateAttribute> attributes)
        throws RequestServiceException {
        for (RequestTemplateAttribute attribute : attributes) {
            check(attribute.getName(), attribute.getType(), attribute.isValueValid(), attribute.isLengthValid(MAX_LENGTH));
        }
    }

    /**
     * Checks run in a fixed order: name, then value type, then length, so an item failing several
     * of them reports only the first. A name made only of whitespace counts as missing, and a null
     * type appears as "null" in the message.
     */
    private static void check(String name, Object type, boolean valueValid, boolean lengthValid) throws RequestServiceException {
        if (name == null || name.trim().length() == 0) {
            throw new RequestServiceException("IAM-2050036", LRB.DEFAULT.getString("IAM-2050036"), null);
        }
        if (!valueValid) {
            Serializable[] params = { name, String.valueOf(type) };
            throw new RequestServiceException("IAM-2050062", LRB.DEFAULT.getString("IAM-2050062", params), params);
        }
        if (!lengthValid) {
            Serializable[] params = { name, String.valueOf(MAX_LENGTH) };
            throw new RequestServiceException("IAM-2050099", LRB.DEFAULT.getString("IAM-2050099", params), params);
        }
    }
}
