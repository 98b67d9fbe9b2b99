/*
 * Stand-in for the business rules SDK's metadata-store rule repository: the dictionary
 * package.Name is the metadata-store document /package/Name.rules (the package's dots as folders).
 */
package oracle.rules.sdk2.repository;

import oracle.iam.platform.Platform;
import oracle.mds.core.MDSInstance;
import oracle.rules.sdk2.dictionary.RuleDictionary;
import oracle.rules.sdk2.exception.RepositoryException;
import oracle.rules.sdk2.exception.SDKException;

import org.w3c.dom.Document;

public class RuleRepository {

    private MDSInstance store;

    RuleRepository() {
    }

    public void init(RepositoryContext context) throws RepositoryException {
        store = Platform.getMDSInstance();
        if (store == null) {
            throw new RepositoryException("The metadata store is not open");
        }
    }

    /** The dictionary of the name, or null when the store holds none. */
    public RuleDictionary load(DictionaryFQN name) throws SDKException {
        if (store == null) {
            throw new RepositoryException("The rule repository is not initialized");
        }
        String folder = name.getPackage() == null ? "" : name.getPackage().replace('.', '/');
        Document doc = store.getDocument("/" + (folder.isEmpty() ? "" : folder + "/") + name.getName() + ".rules");
        return doc == null ? null : new RuleDictionary(doc);
    }
}
