/*
 * Stand-in for the application server's JNDI: a context whose lookup of a data-source name of the
 * scheduler settings answers the program's operational data source.
 */
package weblogic.jndi;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import oracle.iam.platform.Platform;
import oracle.iam.platform.config.SchedulerConfig;

public class WLInitialContextFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable<?, ?> environment) {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
            (proxy, method, args) -> {
                if (method.getName().equals("close")) {
                    return null;
                }
                // Methods other than lookup and close throw here, and the environment is ignored,
                // unlike WebLogic's context, which also binds and lists names.
                if (!method.getName().equals("lookup")) {
                    throw new OperationNotSupportedException(method.getName());
                }
                SchedulerConfig config = Platform.getConfiguration().getSchedulerConfig();
                String name = String.valueOf(args[0]);
                if (name.equals(config.getDSJndiURL()) || name.equals(config.getNonTxnDSJndiURL())) {
                    return Platform.getOperationalDS();
                }
                throw new NameNotFoundException(name);
            });
    }
}
