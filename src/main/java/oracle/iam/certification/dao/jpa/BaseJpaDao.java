/*
 * Hands out entity managers built from the platform's current persistence session, and rebuilds
 * the shared factory whenever that session object changes.
 */
package oracle.iam.certification.dao.jpa;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import oracle.iam.platform.Platform;

import org.eclipse.persistence.jpa.JpaHelper;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.server.Server;

/** Base of the DAOs that query through an entity manager over the platform's persistence session. */
public abstract class BaseJpaDao {

	/**
	 * Static, so one cached session and factory serve all subclasses; both are read and written
	 * only under the class lock.
	 */
	private static Session session;
	private static EntityManagerFactory factory;

	protected EntityManager getEntityManager() {
		synchronized (BaseJpaDao.class) {
			Session current = Platform.getToplinkSession();
			if (current != session) {
				factory = JpaHelper.createEntityManagerFactory((Server) current);
				session = current;
			}
			// Each call creates a new entity manager, which the caller owns and must close.
			return factory.createEntityManager();
		}
	}
}
