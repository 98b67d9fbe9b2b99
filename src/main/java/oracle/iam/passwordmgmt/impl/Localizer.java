/*
 * Turns a resource bundle key and locale into display text.
 */
package oracle.iam.passwordmgmt.impl;

import java.util.Locale;

public interface Localizer {

    public String localize(String key, Locale locale);

}
