package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.crypto.CryptoUtil;

/**
 * Base of the user pre-process handlers: the password an operation carries is kept encrypted from
 * here on, the way the user store holds it, and generated passwords are encrypted too. Registered
 * itself where an operation needs only that (the expired-password change).
 */
public class UserPreProcessHandler implements PreProcessHandler {

	private static final String PASSWORD_CHARACTERS =
		"ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	public void initialize(HashMap<String, String> parameters) {
	}

	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		String password = UserManagerConstants.AttributeName.PASSWORD.getId();
		Object value = orchestration.getParameters().get(password);
		if (value instanceof ContextAware) {
			value = ((ContextAware) value).getObjectValue();
		}
		if (value instanceof String && !((String) value).isEmpty()) {
			orchestration.addParameter(password, encrypt((String) value));
		}
		return new EventResult();
	}

	private static String encrypt(String password) {
		try {
			return CryptoUtil.encrypt(password, "DBSecretKey", "UTF-8");
		} catch (Exception e) {
			throw UserManagerUtils.createEventFailedException(e, "execute", "IAM-3050107");
		}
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
	 * lower-case letter and one digit, encrypted.
	 */
	protected String generatePassword(Orchestration orchestration) {
		StringBuilder password = new StringBuilder();
		while (!password.toString().matches("(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9]).*")) {
			password.setLength(0);
			for (int i = 0; i < 12; i++) {
				password.append(PASSWORD_CHARACTERS.charAt(RANDOM.nextInt(PASSWORD_CHARACTERS.length())));
			}
		}
		return encrypt(password.toString());
	}

	/**
	 * The value of a custom attribute marked ENCRYPT is kept encrypted, in params and in the
	 * orchestration.
	 */
	protected void encryptSecretValues(Orchestration orchestration, Map<String, Object> params, String attrName,
			AttributeDefinition attrDef, Object val) {
		if (attrDef.isCustomAttribute() && "ENCRYPT".equalsIgnoreCase(attrDef.getEncryption()) && val != null) {
			String value = encrypt(val.toString());
			params.put(attrName, value);
			orchestration.addParameter(attrName, value);
		}
	}
}
