/*
 * Checks user attribute maps before they are accepted. doSpecialCharactersValidation screens
 * values for forbidden characters and email format, validateEmail checks a single email value, and
 * validateMultipleValueLocaleCodes checks the locale keys of map-valued attributes. The email
 * checks compile the pattern from Utils.getEmailValidationPattern on every call. Locale checking
 * flows from validateMultipleValueLocaleCodes through getLocaleCodeSet to getAttributeDefinition,
 * which asks the platform configuration service for the entity's attribute definitions. Failures
 * surface as exceptions carrying message codes, and the email and configuration failures are also
 * logged through HandlerLog.LOGGER.
 */
package oracle.iam.identity.usermgmt.impl.handlers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.utils.LocaleOperationException;
import oracle.iam.platform.utils.LocaleUtil;

/**
 * Stateless helpers; every method is static.
 */
public class ValidationHandlerUtils {

	/**
	 * validates the attribute value.
	 * 
	 * @param attrs
	 *            the attribute map
	 * @throws ValidationFailedException
	 * @throws UserManagerException 
	 */
	public static void doSpecialCharactersValidation(
			Map<String, Object> attrs) throws UserManagerException, ValidationFailedException {

		// Names that may contain a single quote; every other attribute that reaches the general
		// check rejects it.
		Set<String> attributeSet = new HashSet<String>();
		attributeSet.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		attributeSet.add(UserManagerConstants.AttributeName.FIRSTNAME.getId());
		attributeSet.add(UserManagerConstants.AttributeName.LASTNAME.getId());
		attributeSet.add(UserManagerConstants.AttributeName.MIDDLENAME.getId());
		
		// Kept apart from messages because an invalid email replaces the whole error with its own
		// message.
		boolean isEmailInvalid = false;
		
		// Collects the names of failing attributes as "name," pairs; the last comma is trimmed
		// before throwing.
		StringBuffer messages = new StringBuffer();
		String attrName;
		Object attrValObj;
		String specialCharactersNotAllowed, attrVal;
		boolean canNotContainSingleQuote;

		for (Map.Entry<String, Object> attrNameValEntry : attrs.entrySet()) {
			attrName = attrNameValEntry.getKey();
			attrValObj = attrNameValEntry.getValue();
			
			// Password gets a looser rule: only . # " < > are barred, so / % = | + , and quotes
			// pass, and it skips the general check below.
			if(UserManagerConstants.AttributeName.PASSWORD.getId().equals(attrName)){
				attrVal = (String) attrValObj;
				// With matches(), the whole string must consist of allowed characters, so "a.b"
				// fails, "a/b" passes and an empty string passes.
				specialCharactersNotAllowed = "([^.#\"<>])*";
				if (!attrVal.matches(specialCharactersNotAllowed)) {
					messages.append(attrName);
					messages.append(",");
				} 
				continue;
			}else if(UserManagerConstants.AttributeName.EMAIL.getId().equals(attrName)){
				 // A non-String email value, including null, is not checked at all.
				 if (attrValObj instanceof String) {
					 String EMAIL_PATTERN = Utils.getEmailValidationPattern();
					attrVal = (String) attrValObj;
					    Pattern p = Pattern.compile(EMAIL_PATTERN);
						Matcher m = p.matcher(attrVal);					  
						boolean matchFound = m.matches();
						// A bad email is only logged and flagged here, so the loop continues and
						// the remaining attributes are still checked.
						if(!matchFound){
							HandlerLog.LOGGER.logp(Level.SEVERE, "ValidationHandlerUtils", "validatoion error", "IAM-3050068", new Object[]{attrVal});
							isEmailInvalid = true;
						}
				 }
				continue;
			} else if(UserManagerConstants.AttributeName.PHONE_NUMBER.getId().equals(attrName)){
				// Phone numbers are exempt from every character check.
				continue;
			}
			
			// For example "O'Brien" passes as a last name but fails for any attribute not in
			// attributeSet.
			canNotContainSingleQuote = !attributeSet.contains(attrName);
			// The general rule bars . # / % = | + , " < >; for example "a+b" fails.
			specialCharactersNotAllowed = "([^.#/%=|+,\"<>])*";

			// Map values hold one string per locale code; the first failing locale value breaks
			// out, so each attribute is reported at most once.
			if (attrValObj instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, String> attrValMap = (Map<String, String>) attrValObj;
				
				for (Map.Entry<String, String> localeNameValEntry : attrValMap.entrySet()) {
					String localeCode = localeNameValEntry.getKey();
					String value = localeNameValEntry.getValue();					
					
					// Null locale values are skipped rather than rejected.
					if(value != null) {
						if(!value.matches(specialCharactersNotAllowed)) {
							messages.append(attrName);
							messages.append(",");
							break;
						} else if (canNotContainSingleQuote && value.indexOf("'") != -1) {
							messages.append(attrName);
							messages.append(",");
							break;
						}
					}					
				}
			} else if (attrValObj instanceof String) {
				String value = (String) attrValObj;
				if(value != null) {
					if(!value.matches(specialCharactersNotAllowed)) {
						messages.append(attrName);
						messages.append(",");
					} else if (canNotContainSingleQuote && value.indexOf("'") != -1) {
						messages.append(attrName);
						messages.append(",");
					}
				}
			}
		}

		
		// When an email is invalid, its exception wins and the collected attribute names are
		// dropped.
		if(messages.length() > 0 || isEmailInvalid) {
			if(!isEmailInvalid){
			// Removes the trailing comma, turning "a,b," into "a,b" for the message and
			// parameters.
			messages.deleteCharAt(messages.length() - 1);
			String msg = LRB.DEFAULT.getString("IAM-3050105",
					new Object[] { messages.toString() });
			
			UserManagerException ume = new UserManagerException(msg);
			ume.setErrorCode("IAM-3050105");
			ume.setParameters(new String[] { messages.toString() });
			throw ume;
			}else{
		    UserManagerException ume = new UserManagerException(LRB.DEFAULT.getString("IAM-3050068", new Object[]{attrs.get("Email").toString()}));
		    ume.setErrorCode("IAM-3050068");
		    ume.setParameters(new String[] { attrs.get("Email").toString() });
				throw ume;
			}
		}
		
	}
	
	/**
     * validates the Email attribute.
     * 
     * @param attrValObj
     *            the attribute object
     * @throws UserManagerException 
     */
    public static void validateEmail(Object attrValObj) throws UserManagerException {
		// Uses the general email error rather than the notification-recipient one.
		validateEmail(attrValObj , false);    	
    }
	
	/**
     * validates the Email attribute.
     * 
     * @param attrValObj
     *            the attribute object
     * @throws UserManagerException 
     */
    public static void validateEmail(Object attrValObj , boolean sendNotificationTo) throws UserManagerException {
    // Non-String input, including null, returns without error.
    if(attrValObj instanceof String){
			 String attrVal = (String) attrValObj;
      	  String EMAIL_PATTERN = Utils.getEmailValidationPattern();
					Pattern p = Pattern.compile(EMAIL_PATTERN);
					Matcher m = p.matcher(attrVal);					  
					boolean matchFound = m.matches();
					if(!matchFound){
						String errorCode = "IAM-3050068";
						Object[] errorData = {UserManagerConstants.AttributeName.EMAIL.getId(),attrVal};
						
						// For notification recipients the error code changes and the data drops
						// the attribute name, leaving only the value.
						if(sendNotificationTo){
							errorCode = "IAM-3051245";
							errorData = new Object [] {attrVal};
						}
						 
	                     HandlerLog.LOGGER.logp(Level.SEVERE, "ValidationHandlerUtils", "validation error", errorCode, errorData);
					     throw UserManagerUtils.createValidationFailedException(errorCode, errorData);
						}
    }
	
	}
	
	/**
	 * Returns null when the entity has no definition under paramName; a configuration lookup
	 * failure is logged and becomes IAM-3050027.
	 */
	private static AttributeDefinition getAttributeDefinition(String paramName, Constants.Entity entity) throws ValidationFailedException {
		ConfigManagerInternal configManager = Platform.getService(ConfigManagerInternal.class);
		Map<String, AttributeDefinition> allAttrDefs;
		try {
			allAttrDefs = configManager.getAttributes(entity);			
		} catch (ConfigManagerException e) {
			HandlerLog.LOGGER.logp(Level.SEVERE, "ValidationHandlerUtils" , "validatoion error", "IAM-3050027");//cannot retrieve attribute definition
			throw new ValidationFailedException(LRB.DEFAULT.getString("IAM-3050027"));
		}
		AttributeDefinition attributeDefinition = allAttrDefs.get(paramName);
		
		return attributeDefinition;
	}
	
	/**
	 * Returns the allowed locale keys for an attribute: language codes if it is MLS, the
	 * multi-representation set if it is multi-represented, otherwise null.
	 */
	private static List<String> getLocaleCodeSet(String paramName, Constants.Entity entity) {
		List<String> localeCodeSet = null;
		AttributeDefinition attrDef = getAttributeDefinition(paramName, entity);
		if (attrDef != null) {
			try {
				if (attrDef.isMLS()) {				
					localeCodeSet = LocaleUtil.getAvailableLanguageCodes();
				} else if(attrDef.isMultiRepresented()){
					localeCodeSet = LocaleUtil.getMultiRepresentationCharSet();
				} 
			} catch (LocaleOperationException e){
				// Passes the underlying cause when there is one, so the exception reflects the
				// original error rather than the wrapper.
				throw UserManagerUtils.createValidationFailedException(
						e.getCause() == null ? e : e.getCause(),
						"IAM-3050115");
			}
		}
		
		return localeCodeSet;
	}
	
	/**
	 * Each locale key of a map-valued attribute must be in that attribute's allowed list, and the
	 * key "base" is always accepted.
	 */
	public static void validateMultipleValueLocaleCodes(Map<String, Object> attrs, Constants.Entity entity)
			throws UserManagerException {

		List<String> localeCodeSet = null;
		ArrayList<String> invalidAttrs = new ArrayList<String>();
		ArrayList<String> invalidLocales = new ArrayList<String>();
		for (Map.Entry<String, Object> attrNameValEntry : attrs.entrySet()) {
			String attrName = attrNameValEntry.getKey();
			Object attrValObj = attrNameValEntry.getValue();

			// These two map-valued attributes are excluded, matched without regard to case.
			if (attrValObj instanceof Map && !attrName.equalsIgnoreCase("Access Policies") && !attrName.equalsIgnoreCase("Organizations Published To")) {
				localeCodeSet = getLocaleCodeSet(attrName, entity);
				@SuppressWarnings("unchecked")
				Map<String, String> attrVal = (Map<String, String>) attrValObj;									
				for (Map.Entry<String, String> localeNameValEntry : attrVal.entrySet()) {					
					String localeCode = localeNameValEntry.getKey();
					if(localeCode.equals("base"))
						continue;
					// A null list (unknown attribute, or one neither MLS nor multi-represented)
					// rejects every non-base key; for example {base, fr} on such an attribute
					// records the attribute once with "fr".
					if(localeCodeSet == null || !(localeCodeSet.contains(localeCode))) {					
						invalidAttrs.add(attrName);
						invalidLocales.add(localeCode);						
					}					
				}
			}
		}
		
		// invalidAttrs and invalidLocales are parallel: an attribute appears once per bad key,
		// paired with that key by index.
		if (invalidAttrs.size() > 0)
			throw UserManagerUtils.createValidationFailedException(
							"IAM-3050095",
							new Object[] { invalidAttrs, invalidLocales });
	}

}
