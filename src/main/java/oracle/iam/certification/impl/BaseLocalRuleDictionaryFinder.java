package oracle.iam.certification.impl;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.rules.sdk2.decisionpoint.DecisionPointDictionaryFinder;
import oracle.rules.sdk2.dictionary.AbstractDictionaryFinder;
import oracle.rules.sdk2.dictionary.DictionaryFinder;
import oracle.rules.sdk2.dictionary.RuleDictionary;
import oracle.rules.sdk2.exception.SDKWarning;
import oracle.rules.sdk2.repository.DictionaryFQN;

/**
 * Custom DictionaryFinder that will load the SDK Dictionary from the File System
 * 
 */
public class BaseLocalRuleDictionaryFinder extends AbstractDictionaryFinder {
  private Logger logger = SuperLogger.getLogger();
  private String dictionaryLocation = null;
  private RuleDictionary cachedDictionary = null;

  /**
   * Constructor that chains the custom finder to the SDK Default finder
   */
  public BaseLocalRuleDictionaryFinder(DictionaryFinder dictionaryFinder) {
    super(dictionaryFinder);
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
    // Only "EventListenerBase" is loaded, and only while the cache is empty. For any other name,
    // null is returned so that the chained finder is consulted.
    if (cachedDictionary == null && dictionaryName.getName().equals("EventListenerBase")) {
      Reader reader = null;
      try {
        // setDictionaryLocation must run before the first lookup. The file is read from that
        // directory under a fixed file name.
        reader = new FileReader(new File(dictionaryLocation + File.separator
            + "EventListenerBase.rules"));
        cachedDictionary = RuleDictionary.readDictionary(reader, new DecisionPointDictionaryFinder());
        
        List<SDKWarning> warnings = new ArrayList<SDKWarning>();
        // An exception from update is handled below in the same way as a read failure.
        cachedDictionary.update(warnings);
        
      }
      catch (Exception e) {
        // A failed load leaves the cache empty, so the next lookup tries again. Null is returned
        // for this call.
        cachedDictionary = null;
        logger.severe("Error while loading " + dictionaryName.getName() + " dictionary");
        logger.throwing(getClass().getName(), "findDictionaryWithThisFinder", e);
      }
      finally {
        if (reader != null) {
          try {
            reader.close();
          }
          catch (Exception e) {
            logger.throwing(getClass().getName(), "findDictionaryWithThisFinder", e);
          }
        }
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
