package oracle.iam.request.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.exception.OIMError;

/**
 * What the validation of request data against data sets found: the names of the attributes
 * missing, of system and non-bulk attributes given, of the required attributes seen, and the
 * errors of single attributes.
 */
public class RequestDataValidationResult {

    private final List<String> missingAttributes = new ArrayList<String>();
    private final List<String> systemTypeAttributes = new ArrayList<String>();
    private final List<String> nonBulkAttributes = new ArrayList<String>();
    private final List<String> requiredAttributes = new ArrayList<String>();
    private final List<OIMError> errors = new ArrayList<OIMError>();

    public List<String> getMissingAttributes() {
        return missingAttributes;
    }

    public List<String> getSystemTypeAttributes() {
        return systemTypeAttributes;
    }

    public List<String> getNonBulkAttributes() {
        return nonBulkAttributes;
    }

    public List<String> getRequiredAttributes() {
        return requiredAttributes;
    }

    public List<OIMError> getErrors() {
        return errors;
    }

    public void addError(OIMError error) {
        errors.add(error);
    }
}
