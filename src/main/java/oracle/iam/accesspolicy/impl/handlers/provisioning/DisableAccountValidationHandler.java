/*
 * Validation step for account disabling that places no constraint on the request. Both validate
 * methods have empty bodies, so they never throw and every single or bulk orchestration passes;
 * initialize ignores its parameters.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import java.util.HashMap;

import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * The validation implementation
 */
public class DisableAccountValidationHandler implements ValidationHandler
{
	@Override
	public void validate(long processId, long eventId, Orchestration orchestration) throws ValidationException,ValidationFailedException
  	{}

	@Override
	public void validate(long processId, long eventId, BulkOrchestration orchestration)
			throws ValidationException, ValidationFailedException
  	{}

	@Override
	public void initialize(HashMap<String, String> parameters)
  	{}
}
