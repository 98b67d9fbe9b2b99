/*
 * Stand-in for the legacy engine's IT resource instance API, as far as the allow-listed legacy call and the SoD transformation reach it.
 */
package Thor.API.Operations;

import java.util.Map;

import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcITResourceNotFoundException;

public interface tcITResourceInstanceOperationsIntf {

    /** The IT resource instances (SVR rows) whose attributes equal the filter's values. */
    tcResultSet findITResourceInstances(Map filter) throws tcAPIException;

    /** The parameters (name, value) of the instance. */
    tcResultSet getITResourceInstanceParameters(long instanceKey) throws tcAPIException, tcITResourceNotFoundException;
}
