package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.security.SecureRandom;
import java.util.HashMap;

import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Base of the user pre-process handlers; generates passwords.
 */
public abstract class UserPreProcessHandler implements PreProcessHandler {

	private static final String PASSWORD_CHARACTERS =
		"ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	public void initialize(HashMap<String, String> parameters) {
	}

	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		return new EventResult();
	}

	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return new BulkEventResult();
	}

	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}

	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	/**
	 * A random password of twelve letters and digits, with at least one upper-case letter, one
	 * lower-case letter and one digit.
	 */
	protected String generatePassword(Orchestration orchestration) {
		StringBuilder password = new StringBuilder();
		while (!password.toString().matches("(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9]).*")) {
			password.setLength(0);
			for (int i = 0; i < 12; i++) {
				password.append(PASSWORD_CHARACTERS.charAt(RANDOM.nextInt(PASSWORD_CHARACTERS.length())));
			}
		}
		return password.toString();
	}
}
