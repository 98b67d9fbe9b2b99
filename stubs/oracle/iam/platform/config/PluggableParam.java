/*
 * Stand-in for a pluggable job-parameter type of the scheduler settings: its name and the class
 * that serves its values.
 */
package oracle.iam.platform.config;

public class PluggableParam {

    private final String parameterName;
    private final String value;

    public PluggableParam(String parameterName, String value) {
        this.parameterName = parameterName;
        this.value = value;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getValue() {
        return value;
    }
}
