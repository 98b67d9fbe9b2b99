/*
 * Stand-in for the platform's environment: which kind of store serves the identities, from system
 * property dataProviderMode ("DB", the default, or "LDAP").
 */
package oracle.iam.platform.utils;

public final class OIMEnv {

    private OIMEnv() {
    }

    public static String getDataProviderMode() {
        return System.getProperty("dataProviderMode", "DB");
    }

    public static boolean isDBDataProvider() {
        return "DB".equalsIgnoreCase(getDataProviderMode());
    }

    public static boolean isLDAPDataProvider() {
        return "LDAP".equalsIgnoreCase(getDataProviderMode());
    }
}
