/*
 * Stand-in for the directory server: when the identities are kept in the directory (system property
 * dataProviderMode other than DB), the UnboundID in-memory directory server listens on the loopback address
 * and the port of setting ldap.port, under the base dc=security,dc=local (which the directory's
 * entity definitions and IT resource name) with its containers ou=People and ou=Roles, and takes
 * binds of ldap.principal with ldap.password. It checks no schema and gives each entry its entryUUID; a
 * renamed or deleted entry's DN is changed or dropped in the manager attribute of the entries naming it.
 */
package ldapserver;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import oracle.iam.platform.utils.OIMEnv;

public class DirectoryServer {

    private InMemoryDirectoryServer server;

    public void start() throws Exception {
        if ("DB".equalsIgnoreCase(OIMEnv.getDataProviderMode())) {
            return;
        }
        String base = "dc=security,dc=local";
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(base);
        config.setSchema(null);
        config.setReferentialIntegrityAttributes("manager");
        config.addAdditionalBindCredentials(System.getProperty("ldap.principal"), System.getProperty("ldap.password"));
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(),
            Integer.parseInt(System.getProperty("ldap.port")), null));
        server = new InMemoryDirectoryServer(config);
        server.add("dn: " + base, "objectClass: top", "objectClass: domain", "dc: security");
        server.add("dn: ou=People," + base, "objectClass: top", "objectClass: organizationalUnit", "ou: People");
        server.add("dn: ou=Roles," + base, "objectClass: top", "objectClass: organizationalUnit", "ou: Roles");
        server.startListening();
    }

    public void stop() {
        if (server != null) {
            server.shutDown(true);
            server = null;
        }
    }

    /** The server itself, for a caller in this JVM that reads its entries; null when none runs. */
    public InMemoryDirectoryServer server() {
        return server;
    }
}
