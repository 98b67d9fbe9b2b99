/*
 * Stand-in for the platform's entry point. Here only the configuration that the callback client
 * reads.
 */
package oracle.iam.platform;

import oracle.iam.platform.utils.Configuration;

public final class Platform {

    private Platform() {
    }

    public static Configuration getConfiguration() {
        return new Configuration();
    }
}
