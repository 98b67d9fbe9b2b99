/*
 * Stand-in for the legacy engine's form instance API, as far as the SoD transformation calls it.
 */
package Thor.API.Operations;

import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcFormNotFoundException;
import Thor.API.Exceptions.tcNotAtomicProcessException;
import Thor.API.Exceptions.tcProcessNotFoundException;
import Thor.API.Exceptions.tcVersionNotDefinedException;

public interface tcFormInstanceOperationsIntf {

    /** The process form row of the process instance, by the form table's column names. */
    tcResultSet getProcessFormData(long processInstanceKey)
        throws tcAPIException, tcNotAtomicProcessException, tcFormNotFoundException, tcProcessNotFoundException;

    long getProcessFormDefinitionKey(long processInstanceKey) throws tcAPIException, tcProcessNotFoundException;

    int getProcessFormVersion(long processInstanceKey) throws tcAPIException, tcProcessNotFoundException;

    int getActiveVersion(long formKey) throws tcAPIException, tcFormNotFoundException;

    /** The child forms ("Structure Utility.Table Name", "Structure Utility.Child Tables.Child Key") of the form's version. */
    tcResultSet getChildFormDefinition(long formKey, int version) throws tcAPIException, tcVersionNotDefinedException;

    /** The rows of the child form under the process instance's form row. */
    tcResultSet getProcessFormChildData(long childFormKey, long processInstanceKey)
        throws tcAPIException, tcProcessNotFoundException, tcFormNotFoundException;
}
