package oracle.iam.oimcommon.vo;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/** The stop watches of a run, by thread and name: each thread times its own work. */
public class MTSRMStopWatches {

	private final Map<Thread, Map<String, SRMStopWatch>> watches = new ConcurrentHashMap<Thread, Map<String, SRMStopWatch>>();

	/** The calling thread's stop watch of the name, made on first use. */
	public SRMStopWatch getStopWatch(String name) {
		Map<String, SRMStopWatch> mine = watches.computeIfAbsent(Thread.currentThread(), t -> new TreeMap<String, SRMStopWatch>());
		return mine.computeIfAbsent(name, SRMStopWatch::new);
	}

	/** Every thread's stop watches, a line each. */
	public String preetyPrintAllThreadsStopWatches() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Thread, Map<String, SRMStopWatch>> thread : watches.entrySet()) {
			for (SRMStopWatch watch : thread.getValue().values()) {
				sb.append(thread.getKey().getName()).append(" ").append(watch).append("\n");
			}
		}
		return sb.toString();
	}
}
