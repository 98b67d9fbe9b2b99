/*
 * Stand-in for the platform's recompilation of the database packages after a schema change. The
 * procedures here are Java functions that H2 calls by name, so nothing goes stale: the call only
 * records, per tag, how often it ran.
 */
package com.oracle.iam.platform.utils.dbschema;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RecompilePackages {

    private static final Map<String, Integer> RUNS = new ConcurrentHashMap<String, Integer>();

    private RecompilePackages() {
    }

    public static void recompilePackages(String tag) {
        RUNS.merge(tag, 1, Integer::sum);
    }
}
