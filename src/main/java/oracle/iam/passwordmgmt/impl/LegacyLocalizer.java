package oracle.iam.passwordmgmt.impl;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;

import oracle.iam.platform.utils.OIMMessageResourcesUtil;

/**
 * Localizes using resources specific to the legacy self serv UI implementation.
 * 
 */
public class LegacyLocalizer implements Localizer {

    /**
     * A custom property wins over the "xlWebAdmin" bundle. A key found in neither makes getString
     * throw MissingResourceException to the caller.
     */
    public String localize(String key, Locale locale) {

        String value = getCustomProperty(key, locale);
        if (value == null) {

            ResourceBundle bundle = ResourceBundle.getBundle("xlWebAdmin",
                    locale);
            return bundle.getString(key);

        }

        return value;
    }

    /**
     * Returns null when the key is not in the custom resources, which tells localize to fall back.
     */
    private static String getCustomProperty(String key, Locale locale) {
        String value = null;
        PropertyResourceBundle customPropertyResourceBundle = null;
        try {
            customPropertyResourceBundle = OIMMessageResourcesUtil
                    .getCustomResources(locale);
            value = customPropertyResourceBundle.getString(key);
        } catch (MissingResourceException exception) {

            // Logged at INFO and not rethrown. The bundle prints as null if getCustomResources
            // itself threw.
            PasswordMgmtLogger.LOGGER.log(Level.INFO, "Cannot find resource for bundle  "+
                    customPropertyResourceBundle+ ", " + key + " "+ key);

            // no need to rethrow this exception as, we need to get values
            // from the default properties file in the event of an
            // exception.This exception may occur, if this property was not
            // defined in the custom property file
        }

        return value;
    }

}
