/*
 * Stand-in for the platform's in-server client: hands out the services of this program.
 */
package oracle.iam.platform;

public class OIMInternalClient {

    public <T> T getService(Class<T> serviceClass) {
        return Platform.getService(serviceClass);
    }
}
