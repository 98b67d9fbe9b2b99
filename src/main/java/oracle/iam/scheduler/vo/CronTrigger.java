package oracle.iam.scheduler.vo;

/**
 * A trigger that fires on the times of a cron expression.
 */
public class CronTrigger extends Trigger {
    private String triggerExpression;

    public String getTriggerExpression() {
        return triggerExpression;
    }

    public void setTriggerExpression(String triggerExpression) {
        this.triggerExpression = triggerExpression;
    }
}
