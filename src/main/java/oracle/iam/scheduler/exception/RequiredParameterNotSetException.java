package oracle.iam.scheduler.exception;

/**
 * Scheduler failure on a job parameter: required parameter not set; names the parameter.
 */
public class RequiredParameterNotSetException extends SchedulerException {

    public RequiredParameterNotSetException(String message, String parameterName) {
        super(message + " " + parameterName);
    }
}
