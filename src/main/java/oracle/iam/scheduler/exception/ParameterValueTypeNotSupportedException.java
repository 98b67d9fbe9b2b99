package oracle.iam.scheduler.exception;

/**
 * Scheduler failure on a job parameter: parameter value type not supported; names the parameter.
 */
public class ParameterValueTypeNotSupportedException extends SchedulerException {

    public ParameterValueTypeNotSupportedException(String message, String parameterName) {
        super(message + " " + parameterName);
    }
}
