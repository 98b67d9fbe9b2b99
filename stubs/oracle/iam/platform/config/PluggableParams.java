/*
 * Stand-in for the pluggable job-parameter types of the scheduler settings.
 */
package oracle.iam.platform.config;

import java.util.ArrayList;
import java.util.List;

public class PluggableParams {

    private final List<PluggableParam> params = new ArrayList<PluggableParam>();

    public List<PluggableParam> getPluggableParam() {
        return params;
    }
}
