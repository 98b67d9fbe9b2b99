/*
 * Declares storage operations for EventListener records keyed by listener name: insert, update,
 * delete, single and existence lookups, listings of all or only active listeners with optional
 * search and paging, a Long count, and lookups by certification definition name or rule set name.
 */
package oracle.iam.certification.manager;

import java.util.List;

import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/** The event listeners that create certifications of a definition when users change. */
public interface EventListenerManager {

    void insertEventListener(EventListener listener);

    void updateEventListener(EventListener listener);

    void deleteEventListener(String listenerName);

    EventListener getEventListener(String listenerName);

    List<EventListener> getActiveEventListeners();

    List<EventListener> getAllEventListeners();

    List<EventListener> getAllEventListeners(SearchCriteria searchCriteria, PaginationContext context);

    Long getEventListenerCount();

    boolean eventListenerExist(String listenerName);

    List<String> getEventListenerNamesByCertificationDefinition(String certificationDefinitionName);

    EventListener getEventListenerByRuleSetName(String ruleSetName);
}
