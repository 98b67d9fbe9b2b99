/*
 * Stores reconciliation profiles as XML documents in a metadata store. It marshals and unmarshals
 * them with one JAXB context, built on first use and shared by all instances. Each public
 * operation opens its own session, flushes after a write and releases the session in finally. The
 * session-taking configure lets a caller save several profiles before one flush. Errors other than
 * ConfigException are wrapped in one with a localized message naming the profile.
 */
package oracle.iam.reconciliation.impl.config;

import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.w3c.dom.Document;

import oracle.iam.platform.Platform;
import oracle.iam.reconciliation.config.api.ProfileManager;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.exception.ConfigException;
import oracle.iam.reconciliation.impl.ReconLog;
import oracle.iam.reconciliation.resources.LRB;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;

/**
 * The profiles as documents of the metadata store: profile "Users" is the document
 * /db/recon/Users.xml, root element profile in the reconciliation configuration's namespace.
 */
public class CoreProfileManagerImpl implements ProfileManager {

    protected static final Logger LOGGER = ReconLog.LOGGER;

    private static final String BASE_PATH = "/db/recon/";
    /**
     * Built once under the synchronized getContext; a new marshaller or unmarshaller is made per
     * call, because those are not thread-safe.
     */
    private static JAXBContext context;

    private final MDSInstance mds;

    public CoreProfileManagerImpl(MDSInstance mds) {
        this.mds = mds;
    }

    public Profile getProfile(String profileName) {
        MDSSession session = getMDSSession(mds);
        try {
            return readProfileFromXML(session.getMetadataObject(getPath(profileName)).getDocument());
        } catch (ConfigException e) {
            throw e;
        } catch (Exception e) {
            throw new ConfigException(LRB.DEFAULT.getString("IAM-5012204", new Object[] { profileName }), e);
        } finally {
            session.release();
        }
    }

    public void configure(Profile profile) {
        MDSSession session = getMDSSession(mds);
        try {
            configure(session, profile);
            // Reached only when saving succeeded, so a failed save flushes nothing.
            session.flushChanges();
        } catch (ConfigException e) {
            throw e;
        } catch (Exception e) {
            throw new ConfigException(LRB.DEFAULT.getString("IAM-5012205", new Object[] { profile.getName() }), e);
        } finally {
            session.release();
        }
    }

    /** Saves the profile in the session; the session's flush stores it. */
    public void configure(MDSSession session, Profile profile) {
        String path = getPath(profile.getName());
        try {
            Document doc = Platform.getDocumentBuilderFactory().newDocumentBuilder().newDocument();
            getContext().createMarshaller().marshal(profile, doc);
            MetadataObject stored;
            try {
                // A failed lookup is taken to mean that no document exists yet; the new one is
                // created and nothing is replaced.
                stored = session.getMutableMO(session.getMetadataObject(path).getReference());
            } catch (Exception absent) {
                session.createMetadataObject(path, doc);
                return;
            }
            Document target = stored.getDocument();
            // The new root must be imported, because it belongs to another document; only the root
            // element is swapped, and the stored document node is kept.
            target.replaceChild(target.importNode(doc.getDocumentElement(), true), target.getDocumentElement());
        } catch (Exception e) {
            throw new ConfigException(LRB.DEFAULT.getString("IAM-5012205", new Object[] { profile.getName() }), e);
        }
    }

    public void remove(Profile profile) {
        MDSSession session = getMDSSession(mds);
        try {
            // A missing profile fails the lookup and is reported with the read message,
            // IAM-5012204.
            session.deleteMetadataObject(session.getMetadataObject(getPath(profile.getName())).getReference());
            session.flushChanges();
        } catch (Exception e) {
            throw new ConfigException(LRB.DEFAULT.getString("IAM-5012204", new Object[] { profile.getName() }), e);
        } finally {
            session.release();
        }
    }

    protected Profile readProfileFromXML(Document doc) {
        try {
            return (Profile) getContext().createUnmarshaller().unmarshal(doc);
        } catch (JAXBException e) {
            throw new ConfigException(LRB.DEFAULT.getString("IAM-5012206", new Object[] { e.getMessage() }), e);
        }
    }

    protected String getMdsBasePath() {
        return BASE_PATH;
    }

    protected MDSSession getMDSSession(MDSInstance mdsInstance) {
        // Session options are all null.
        return mdsInstance.createSession(new SessionOptions(null, null, null), null);
    }

    private String getPath(String profileName) {
        // A subclass that overrides getMdsBasePath moves every profile read, save and removal.
        return getMdsBasePath() + profileName + ".xml";
    }

    private static synchronized JAXBContext getContext() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(Profile.class);
        }
        return context;
    }
}
