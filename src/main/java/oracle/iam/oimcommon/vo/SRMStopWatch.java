package oracle.iam.oimcommon.vo;

/** A stop watch that adds up the time between each resume and suspend and the items counted at each suspend. */
public class SRMStopWatch {

	private final String name;
	private long started = -1;
	private long elapsed;
	private long count;

	public SRMStopWatch(String name) {
		this.name = name;
	}

	public void resume() {
		started = System.currentTimeMillis();
	}

	public void suspend() {
		if (started >= 0) {
			elapsed += System.currentTimeMillis() - started;
			started = -1;
		}
	}

	public void start() {
		resume();
	}

	public void stop() {
		suspend();
	}

	/** The time measured so far, in milliseconds. */
	public long getTime() {
		return elapsed + (started >= 0 ? System.currentTimeMillis() - started : 0);
	}

	public void suspend(int items) {
		suspend();
		count += items;
	}

	@Override
	public String toString() {
		return name + ": " + elapsed + " ms, " + count + " items";
	}
}
