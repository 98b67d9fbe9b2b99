/*
 * Rejects a search configuration request before it runs. For CONFIGURE_SEARCH_ATTRIBUTES, validate
 * reads the entity type and the simple, advanced and search-results attribute lists from the
 * orchestration parameters. It throws a distinct exception for the first rule broken, checking in
 * this order: advanced non-empty, simple non-empty, results non-empty, simple contained in
 * advanced, and no encrypted attribute among the results. Other operations and bulk orchestrations
 * pass without checks.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.EmptyAdvancedSearchAttributesException;
import oracle.iam.configservice.exception.EmptySearchResultsException;
import oracle.iam.configservice.exception.EmptySimpleSearchAttributesException;
import oracle.iam.configservice.exception.SearchResultsCanNotHaveEncryptedAttributeException;
import oracle.iam.configservice.exception.SimpleSearchNotSubsetException;
import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.configservice.utils.UserConfigurationUtil;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ConfigureSearchValidationHandler implements ValidationHandler {

	@Override
	public void initialize(HashMap<String, String> args) {
	}

	@Override
	public void validate(long processId, long eventId, Orchestration orchestration)
			throws ValidationException,
			ValidationFailedException {
		      
		String operation = orchestration.getOperation();
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		
		String configEntityType = (String) contextParams.get("entity_type");
		// The casts need each list stored as an ArrayList or absent; another List type raises
		// ClassCastException here, before any rule is checked.
		List<String> simpleSearchAttrs = (ArrayList<String>) contextParams.get("simple_search_attrs");
		List<String> advancedSearchAttrs = (ArrayList<String>) contextParams.get("advanced_search_attrs");
		ArrayList<String> searchResultsParam = (ArrayList<String>) contextParams.get("search_results_attrs");
		// The results list is copied because retainAll below shrinks it; working on the copy
		// leaves the list in the orchestration parameters intact.
		List<String> searchResultsAttrs = searchResultsParam == null ? null : new ArrayList<String>(searchResultsParam);
		
		// Perform the validation based on the type of operation
		if (operation.equals("CONFIGURE_SEARCH_ATTRIBUTES")) {
			
			// Check if advanced search attributes is empty.
			if ((advancedSearchAttrs == null) || (advancedSearchAttrs.size() == 0)) {
				// The three emptiness checks come before containsAll, so it never sees a null
				// list.
				throw new EmptyAdvancedSearchAttributesException("IAM-3022030", null);
			}
			
			// Check if simple search attributes is empty.
			if ((simpleSearchAttrs == null) || (simpleSearchAttrs.size() == 0)) {
				throw new EmptySimpleSearchAttributesException("IAM-3022031", null);
			}
			
			// Check if search results attributes is empty.
			if ((searchResultsAttrs == null) || (searchResultsAttrs.size() == 0)) {
				throw new EmptySearchResultsException("IAM-3022032", null);
			}
				
			// Check if the simple search is a subset of the advanced search.
			if (!advancedSearchAttrs.containsAll(simpleSearchAttrs)) {
				// containsAll ignores order and duplicates; with advanced [a, b, c] and simple [a,
				// d] it fails because d is missing.
				throw new SimpleSearchNotSubsetException("IAM-3022033", null);
			}
			
			// Get all the encrypted attributes	   
		    Map<String, AttributeDefinition> attrListWithOnlyEncrypted = new HashMap<String, AttributeDefinition>();
		    try {
		    	// Fetches the entity's attribute definitions whose encryption property equals the
		    	// ENCRYPT value, keyed by attribute name.
		    	attrListWithOnlyEncrypted = new EntityUtil().getAttributes(Constants.Entity.valueOf(configEntityType), Constants.Properties.ENCRYPTION, Constants.Encryption.ENCRYPT.toString());			
		    } catch (Exception e) {
		    	// When the failure wraps a cause, that cause is reported instead of the wrapper,
		    	// under message key IAM-3020049.
		    	throw UserConfigurationUtil.createValidationFailedException((e.getCause() == null ? e : e.getCause()), "IAM-3020049");
		    }
			
			// Check if the search results contains any encrypted attribute
			searchResultsAttrs.retainAll(attrListWithOnlyEncrypted.keySet());		
		    // After retainAll only encrypted result attributes remain; with results [a, b] and
		    // encrypted keys {b} the list becomes [b], and the exception carries the text "[b]".
		    if (searchResultsAttrs.size() > 0) {
		    	throw new SearchResultsCanNotHaveEncryptedAttributeException("IAM-3022034", new String[] {searchResultsAttrs.toString()});
		    }

		}

	}

	@Override
	public void validate(long processId, long eventId, BulkOrchestration orchestration)
			throws ValidationException,
			ValidationFailedException {
	}

}
