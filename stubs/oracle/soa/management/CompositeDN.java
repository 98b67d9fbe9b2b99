/*
 * Stand-in for the SOA server's distinguished name of a deployed composite: domain, name and
 * revision, written "domain/name!revision".
 */
package oracle.soa.management;

public class CompositeDN {
    private final String domainName, compositeName, revision;

    public CompositeDN(String domainName, String compositeName, String revision) {
        this.domainName = domainName;
        this.compositeName = compositeName;
        this.revision = revision;
    }

    public String getDomainName() { return domainName; }

    public String getCompositeName() { return compositeName; }

    public String getStringDN() { return domainName + "/" + compositeName + "!" + revision; }
}
