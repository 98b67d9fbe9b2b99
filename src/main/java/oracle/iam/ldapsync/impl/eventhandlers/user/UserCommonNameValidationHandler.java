/*
 * Validation handler that runs the LDAP RDN generation and check for each user in a single or bulk
 * orchestration and reports problems as ValidationFailedException. It skips reconciliation
 * contexts. Both validate methods call isApplicable themselves before doing any work, so the check
 * holds even when they are invoked directly.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * <p>
 * This class validates a User for the following parameter(s):
 * <ul>
 * <li>Common Name</li>
 * </ul>
 * by generating and validating the user's RDN. It does not run during
 * Reconciliation.
 * </p>
 *
 */
public class UserCommonNameValidationHandler implements ValidationHandler {


    /**
     * Do not run this handler if this is a Reconciliation event.
     */
    public boolean isApplicable(AbstractGenericOrchestration orchestration) {

        UserHandlerLogger.LOGGER.logp(java.util.logging.Level.INFO, getClass().getName(), "isApplicable",
                "ContextType = " + ContextManager.getContextType());

        // Unlike the pre-process RDN handler, this check does not exclude request contexts and
        // applies no exclude-entity filter, and a null context type is treated as applicable.
        if (ContextManager.getContextType() != null
                && (ContextManager.getContextType() == ContextManager.ContextTypes.RECON)) {
            return false;
        }
        return true;

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * oracle.iam.platform.kernel.spi.ValidationHandler#validate(long, long,
     * oracle.iam.platform.kernel.vo.Orchestration)
     */

    @SuppressWarnings("unchecked")
    @Override
    public void validate(long processId, long eventId, Orchestration orchestration) {

        final HashMap<String, Serializable> contextParams = orchestration.getParameters();
        final OrchestrationTarget target = orchestration.getTarget();
        final String entityId = target.getEntityId(); // User Key
        try {
            // When the handler is not applicable, validate returns without error, so the user
            // passes validation untouched.
            if (this.isApplicable(orchestration)) {

                LDAPSyncUtil.generateAndValidateRDN(entityId, orchestration, contextParams);

            }
            return;
        } catch (ValidationFailedException e) {
            // A validation failure is rethrown as it is so its message is not wrapped a second
            // time. Any other exception is converted into one, with the original kept as the
            // cause.
            throw e;
        } catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
    }

    /**
     * For bulk orchestration
     */
    @SuppressWarnings("unchecked")
    @Override
    public void validate(long processId, long eventId, BulkOrchestration bulkOrchestration) {
        final OrchestrationTarget target = bulkOrchestration.getTarget();
        target.getType();
        final String[] entityIds = target.getAllEntityId(); // User Keys

        // Generate RDN/DN for each user in the bulk
        Map<String, Serializable>[] bulkParams = bulkOrchestration.getBulkParameters();

        // Applicability is decided once for the whole bulk, and then each parameter map is paired
        // with the entity id at the same index.
        if (this.isApplicable(bulkOrchestration)) {
            for (int i = 0; i < bulkParams.length; i++) {
                Map<String, Serializable> contextParams = bulkParams[i];
                // Exceptions here are not caught or converted, so they leave validate with their
                // original type.
                LDAPSyncUtil.generateAndValidateRDN(entityIds[i], bulkOrchestration, contextParams);
            }
        }

        return;

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * oracle.iam.platform.kernel.spi.EventHandler#initialize(java.util.HashMap
     * )
     */
    @Override
    public void initialize(HashMap<String, String> parameters) {

    }

}
