/*
 * Stand-in for the business rules SDK's chained dictionary finder: a subclass's own look-up first,
 * then the finder it was chained to.
 */
package oracle.rules.sdk2.dictionary;

import oracle.rules.sdk2.repository.DictionaryFQN;

public abstract class AbstractDictionaryFinder implements DictionaryFinder {

    private final DictionaryFinder next;

    public AbstractDictionaryFinder(DictionaryFinder next) {
        this.next = next;
    }

    public abstract RuleDictionary findDictionaryWithThisFinder(DictionaryFQN name);

    @Override
    public RuleDictionary findDictionary(DictionaryFQN name) {
        RuleDictionary found = findDictionaryWithThisFinder(name);
        return found != null || next == null ? found : next.findDictionary(name);
    }
}
