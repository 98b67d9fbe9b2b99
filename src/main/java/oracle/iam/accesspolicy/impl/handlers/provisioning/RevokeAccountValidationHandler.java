/*
 * A ValidationHandler for account revocation in which neither validate method inspects or throws,
 * so every single and bulk orchestration passes.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import java.util.HashMap;

import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Validation handler for the revoke account operation; performs no checks.
 */
public class RevokeAccountValidationHandler implements ValidationHandler {

	@Override
	public void validate(long processId, long eventId, Orchestration orchestration) throws ValidationException, ValidationFailedException {

	}

	@Override
	public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException {

	}

	/**
	 * Handler parameters are ignored; there is no state to set up before validate is called.
	 */
	@Override
	public void initialize(HashMap<String, String> parameters) {

	}
}
