package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.internal.api.RandomPasswordGenerator;
import oracle.iam.platform.Platform;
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
	 * A random password that meets the policy of the user as the orchestration gives him (its target
	 * and parameters), encrypted.
	 */
	protected String generatePassword(Orchestration orchestration) {
		User user = new User(orchestration.getTarget().getEntityId());
		for (Map.Entry<String, Serializable> parameter : orchestration.getParameters().entrySet()) {
			Object value = parameter.getValue();
			user.setAttribute(parameter.getKey(), value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value);
		}
		return encrypt(new String(Platform.getBean(RandomPasswordGenerator.class).generatePassword(user)));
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
