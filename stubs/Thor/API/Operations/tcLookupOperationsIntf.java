/*
 * Stand-in for the legacy engine's lookup API, as far as the configuration service calls it
 * (tcLookupOperations does the work).
 */
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcDuplicateLookupCodeException;
import Thor.API.Exceptions.tcInvalidLookupException;
import Thor.API.Exceptions.tcInvalidValueException;

public interface tcLookupOperationsIntf {

    void addLookupCode(String lookupCode) throws tcAPIException, tcDuplicateLookupCodeException;

    void addLookupValue(String lookupCode, String encoded, String decoded, String language, String country)
            throws tcAPIException, tcInvalidLookupException, tcInvalidValueException;
}
