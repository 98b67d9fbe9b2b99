/*
 * Stand-in for the legacy engine's form definition API, as far as the SoD transformation calls it.
 */
package Thor.API.Operations;

import java.util.Map;

import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcFormNotFoundException;
import Thor.API.Exceptions.tcProcessFormException;

public interface tcFormDefinitionOperationsIntf {

    /** The forms whose attributes ("Structure Utility.Key") equal the filter's values. */
    tcResultSet findForms(Map filter) throws tcAPIException;

    /** The resource objects ("Objects.Name") whose process form is the form. */
    tcResultSet getObjects(long formKey) throws tcAPIException, tcFormNotFoundException, tcProcessFormException;

    void close();
}
