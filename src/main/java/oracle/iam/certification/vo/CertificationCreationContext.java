package oracle.iam.certification.vo;

import java.util.ArrayList;
import java.util.List;

/** What the making of a certification noted on its way: its messages. */
public class CertificationCreationContext {

	private final List<String> messages = new ArrayList<String>();

	public void addMessage(String message) {
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}
}
