package oracle.iam.scheduler.tasks;

import java.util.HashMap;

import oracle.iam.scheduler.vo.TaskSupport;

/**
 * A plain scheduled task: waits the number of seconds of its parameter "Seconds" (none: no wait),
 * or until it is stopped.
 */
public class WaitTask extends TaskSupport {

    @Override
    public void execute(HashMap<String, Object> parameters) throws InterruptedException {
        Object seconds = parameters.get("Seconds");
        long end = System.currentTimeMillis() + (seconds == null ? 0 : ((Number) seconds).longValue() * 1000);
        while (!isStop() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }
}
