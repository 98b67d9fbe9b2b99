package oracle.iam.certification.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.rules.sdk2.dictionary.AbstractDictionaryFinder;
import oracle.rules.sdk2.dictionary.DictionaryFinder;
import oracle.rules.sdk2.dictionary.RuleDictionary;
import oracle.rules.sdk2.exception.RepositoryException;
import oracle.rules.sdk2.exception.SDKException;
import oracle.rules.sdk2.repository.DictionaryFQN;
import oracle.rules.sdk2.repository.RepositoryContext;
import oracle.rules.sdk2.repository.RepositoryManager;
import oracle.rules.sdk2.repository.RuleRepository;

/**
 * Custom DictionaryFinder that will load the SDK Dictionary from the MDS
 * Repository
 * 
 */
public class BaseMDSRuleDictionaryFinder extends AbstractDictionaryFinder {
  private Logger logger = SuperLogger.getLogger();
  private String dictionaryLocation = null;
  private RuleDictionary cachedDictionary = null;

  /**
   * Constructor that chains the custom finder to the SDK Default finder
   */
  public BaseMDSRuleDictionaryFinder(DictionaryFinder child) {
    super(child);
  }

  /**
   * Finds the requested dictionary with this custom implementation.
   * 
   * Currently supports the Base Dictionaries.
   * 
   * @param dictionaryName The FQN of the Dictionary to find
   * @return RuleDictionary - The parsed RuleDictionary represented by the
   *         given FQN
   */
  public RuleDictionary findDictionaryWithThisFinder(DictionaryFQN dictionaryName) {
    // Same caching rule as the file-based finder: only EventListenerBase is loaded, once, and
    // later calls return the cached dictionary.
    if (cachedDictionary == null && dictionaryName.getName().equals("EventListenerBase")) {
      try {
        // A new MDS repository instance is created with a default context on each load attempt.
        RuleRepository repo =
            RepositoryManager.createRuleRepositoryInstance(RepositoryManager
                .getRegisteredRepositoryType("oracle.rules.sdk2.store.mds"));
        repo.init(new RepositoryContext());
        cachedDictionary = repo.load(dictionaryName);
      }
      catch (RepositoryException e) {
        // On either failure the cache stays null, so the next call retries. Only a throwing record
        // is logged.
        logger.throwing(getClass().getName(), "findDictionaryWithThisFinder", e);
      }
      catch (SDKException e) {
      	  logger.throwing(getClass().getName(), "findDictionaryWithThisFinder", e);
      }
    }
    return dictionaryName.getName().equals("EventListenerBase") ? cachedDictionary : null;
  }

  /**
   * This method defines the location of the Directory containing the
   * Dictionaries
   * 
   * @param dictionaryLocation
   */
  public void setDictionaryLocation(String dictionaryLocation) {
    this.dictionaryLocation = dictionaryLocation;
  }

  /**
   * This method returns the location of the Directory containing the
   * Dictionaries
   */
  public String getDictionaryLocation() {
    return this.dictionaryLocation;
  }
}
