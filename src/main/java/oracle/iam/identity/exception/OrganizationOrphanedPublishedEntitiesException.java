package oracle.iam.identity.exception;

import oracle.iam.platform.kernel.ValidationFailedException;

/**
 * An organization could not be deleted: entities published only to it would be left without a
 * scope. Its validation fails the delete's orchestration.
 */
public class OrganizationOrphanedPublishedEntitiesException extends ValidationFailedException {

    public OrganizationOrphanedPublishedEntitiesException(String message) {
        super(message);
    }
}
