/*
 * Stand-in for the legacy engine's lookup API, as far as the configuration service and the SoD transformation call it
 * (tcLookupOperations does the work).
 */
package Thor.API.Operations;

import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcDuplicateLookupCodeException;
import Thor.API.Exceptions.tcInvalidLookupException;
import Thor.API.Exceptions.tcInvalidValueException;

public interface tcLookupOperationsIntf {

    void addLookupCode(String lookupCode) throws tcAPIException, tcDuplicateLookupCodeException;

    void addLookupValue(String lookupCode, String encoded, String decoded, String language, String country)
            throws tcAPIException, tcInvalidLookupException, tcInvalidValueException;

    /** The values ("Lookup Definition.Lookup Code Information.Code Key", "...Decode") of the lookup code. */
    tcResultSet getLookupValues(String lookupCode) throws tcAPIException, tcInvalidLookupException;
}
