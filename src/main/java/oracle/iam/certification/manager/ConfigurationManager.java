package oracle.iam.certification.manager;

/** Keeps configuration objects (certification, risk) under a path. */
public interface ConfigurationManager {

    void saveConfiguration(String path, Object configuration) throws Exception;

    /** The configuration saved under the path, of the named class; null when none was saved. */
    Object loadConfiguration(String path, String className) throws Exception;
}
