/*
 * Stand-in for the business rules SDK's look-up of a dictionary by its full name.
 */
package oracle.rules.sdk2.dictionary;

import oracle.rules.sdk2.repository.DictionaryFQN;

public interface DictionaryFinder {

    /** The dictionary of the name, or null when this finder knows none. */
    RuleDictionary findDictionary(DictionaryFQN name);
}
