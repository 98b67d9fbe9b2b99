package oracle.iam.certification.vo;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.scheduler.vo.TaskSupport;

/** What the making of a certification noted on its way: its messages; and the scheduled task that makes it, if any. */
public class CertificationCreationContext {

	private final List<String> messages = new ArrayList<String>();
	private TaskSupport certificationCreationTask;

	public void addMessage(String message) {
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}

	public TaskSupport getCertificationCreationTask() {
		return certificationCreationTask;
	}

	public void setCertificationCreationTask(TaskSupport certificationCreationTask) {
		this.certificationCreationTask = certificationCreationTask;
	}
}
