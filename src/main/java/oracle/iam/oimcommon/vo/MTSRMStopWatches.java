package oracle.iam.oimcommon.vo;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/** The stop watches of a run, by thread and name: each thread times its own work. */
public class MTSRMStopWatches {

	private final Map<Thread, Map<String, SRMStopWatch>> watches = new ConcurrentHashMap<Thread, Map<String, SRMStopWatch>>();
	private final String title;

	public MTSRMStopWatches() {
		this(null);
	}

	/** The stop watches of a run that the title names. */
	public MTSRMStopWatches(String title) {
		this.title = title;
	}

	/** The calling thread's stop watch of the name, counting items of the unit. */
	public SRMStopWatch getStopWatch(String name, String unit) {
		return getStopWatch(name + " (" + unit + ")");
	}

	/** The calling thread's stop watch of the name, made on first use. */
	public SRMStopWatch getStopWatch(String name) {
		Map<String, SRMStopWatch> mine = watches.computeIfAbsent(Thread.currentThread(), t -> new TreeMap<String, SRMStopWatch>());
		return mine.computeIfAbsent(name, SRMStopWatch::new);
	}

	/** Every thread's stop watches, a line each. */
	public String preetyPrintAllThreadsStopWatches() {
		StringBuilder sb = new StringBuilder(title == null ? "" : title + "\n");
		for (Map.Entry<Thread, Map<String, SRMStopWatch>> thread : watches.entrySet()) {
			for (SRMStopWatch watch : thread.getValue().values()) {
				sb.append(thread.getKey().getName()).append(" ").append(watch).append("\n");
			}
		}
		return sb.toString();
	}
}
