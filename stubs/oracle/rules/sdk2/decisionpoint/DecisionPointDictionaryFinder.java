/*
 * Stand-in for the business rules SDK's default dictionary finder: it loads the dictionary from
 * the metadata-store rule repository.
 */
package oracle.rules.sdk2.decisionpoint;

import oracle.rules.sdk2.dictionary.DictionaryFinder;
import oracle.rules.sdk2.dictionary.RuleDictionary;
import oracle.rules.sdk2.repository.DictionaryFQN;
import oracle.rules.sdk2.repository.RepositoryContext;
import oracle.rules.sdk2.repository.RepositoryManager;
import oracle.rules.sdk2.repository.RuleRepository;

public class DecisionPointDictionaryFinder implements DictionaryFinder {

    @Override
    public RuleDictionary findDictionary(DictionaryFQN name) {
        try {
            RuleRepository repo = RepositoryManager.createRuleRepositoryInstance(
                    RepositoryManager.getRegisteredRepositoryType("oracle.rules.sdk2.store.mds"));
            repo.init(new RepositoryContext());
            return repo.load(name);
        } catch (Exception e) {
            return null;
        }
    }
}
