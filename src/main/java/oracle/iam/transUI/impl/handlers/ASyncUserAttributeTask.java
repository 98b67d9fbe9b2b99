package oracle.iam.transUI.impl.handlers;

import java.io.Serializable;

/**
 * Asynchronous task of a user-attribute change: the key of its OFFLINE_USER_ATTRIBUTES row and
 * the user operation that queued it.
 */
public class ASyncUserAttributeTask implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String offlineAttributeKey;
	private final String operation;

	public ASyncUserAttributeTask(String offlineAttributeKey, String operation) {
		this.offlineAttributeKey = offlineAttributeKey;
		this.operation = operation;
	}

	public String getOfflineAttributeKey() {
		return offlineAttributeKey;
	}

	public String getOperation() {
		return operation;
	}
}
