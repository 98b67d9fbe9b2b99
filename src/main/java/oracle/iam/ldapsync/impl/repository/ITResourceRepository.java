package oracle.iam.ldapsync.impl.repository;

import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;

import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;

/**
 * The directory as a repository of entities: the parameters it was made with (among them the name
 * of the directory server's IT resource, "Directory Server Name") and connections to the directory
 * at the loopback address and port of setting ldap.port, bound as its administrator of the settings
 * ldap.principal / ldap.password.
 */
public class ITResourceRepository implements Repository {

    private final HashMap<String, Object> repositoryParameters;

    public ITResourceRepository(HashMap<String, Object> repositoryParameters) {
        this.repositoryParameters = repositoryParameters;
    }

    public HashMap<String, Object> getRepositoryParameters() {
        return repositoryParameters;
    }

    public Object getConnection() throws ConnectivityException {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://127.0.0.1:" + System.getProperty("ldap.port"));
        env.put(Context.SECURITY_PRINCIPAL, System.getProperty("ldap.principal"));
        env.put(Context.SECURITY_CREDENTIALS, System.getProperty("ldap.password"));
        try {
            return new InitialLdapContext(env, null);
        } catch (NamingException e) {
            throw new ConnectivityException("Cannot connect to the directory: " + e.getMessage(), e);
        }
    }

    public void returnConnection(Object connection, boolean release) throws ConnectivityException {
        try {
            ((InitialLdapContext) connection).close();
        } catch (NamingException e) {
            throw new ConnectivityException(e.getMessage(), e);
        }
    }
}
