/*
 * Stand-in for the platform's environment: which kind of store serves the identities, from system
 * property dataProviderMode: "DB" (the default), "LDAP" (the users kept in step in the directory) or
 * "DIRECTORY" (the directory the users' store, their rows kept for the program), a directory provider
 * in the last only, the database in the others; whether provisioning is on (system property
 * provisioningEnabled, on by default).
 */
package oracle.iam.platform.utils;

public final class OIMEnv {

    private OIMEnv() {
    }

    public static String getDataProviderMode() {
        return System.getProperty("dataProviderMode", "DB");
    }

    public static boolean isDBDataProvider() {
        return !isLDAPDataProvider();
    }

    public static boolean isLDAPDataProvider() {
        return "DIRECTORY".equalsIgnoreCase(getDataProviderMode());
    }

    /** Whether the program serves several tenants: system property mtFriendly, off by default. */
    public static boolean isMTFriendly() {
        return Boolean.getBoolean("mtFriendly");
    }

    public static boolean isProvisioningEnable() {
        return !"false".equalsIgnoreCase(System.getProperty("provisioningEnabled"));
    }
}
