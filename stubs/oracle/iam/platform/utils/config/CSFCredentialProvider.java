/*
 * Stand-in for the platform's reader of the credential store. An entry (map, key) is read from
 * the system properties csf.<map>.<key>.user and csf.<map>.<key>.password; the map is "default"
 * until setMap names another.
 */
package oracle.iam.platform.utils.config;

public class CSFCredentialProvider {

    private String map = "default";

    public void setMap(String map) {
        this.map = map;
    }

    public String getUser(String key) throws Exception {
        return read(key, "user");
    }

    public char[] getPassword(String key) throws Exception {
        return read(key, "password").toCharArray();
    }

    private String read(String key, String field) throws Exception {
        String value = System.getProperty("csf." + map + "." + key + "." + field);
        if (value == null) {
            throw new Exception("No credential " + key + " in map " + map);
        }
        return value;
    }
}
