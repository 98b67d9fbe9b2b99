/*
 * Stand-in for the SOA server's deployed composite: its distinguished name and the properties it
 * was deployed with.
 */
package oracle.soa.management.facade;

import java.util.Map;

import oracle.soa.management.CompositeDN;

public class Composite {
    private final CompositeDN compositeDN;
    private final Map<String, String> properties;

    public Composite(CompositeDN compositeDN, Map<String, String> properties) {
        this.compositeDN = compositeDN;
        this.properties = properties;
    }

    public CompositeDN getCompositeDN() { return compositeDN; }

    public String getProperty(String name) { return properties.get(name); }
}
