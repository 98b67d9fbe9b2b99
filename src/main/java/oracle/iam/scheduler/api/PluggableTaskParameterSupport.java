package oracle.iam.scheduler.api;

import java.util.HashMap;

/**
 * A plug-in that serves the values of a pluggable job-parameter type: their names by a search,
 * a value by its key or name.
 */
public interface PluggableTaskParameterSupport {

    HashMap<String, String> getParameters(String searchCriteria);

    Object getParameter(long id);

    Object getParameter(String name);
}
