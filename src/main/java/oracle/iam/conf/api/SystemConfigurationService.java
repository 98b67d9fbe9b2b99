/*
 * Declares the service over system properties: creating one, updating or deleting one along with a
 * time stamp the caller supplies, paged and sorted searches, and reads of all properties or of one
 * by keyword. The exceptions each operation declares are the ways its checks can fail, such as a
 * keyword already taken, a property changed since it was read, or a data level that forbids the
 * change.
 */
package oracle.iam.conf.api;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.conf.exception.InvalidDataLevelException;
import oracle.iam.conf.exception.InvalidSearchOptionException;
import oracle.iam.conf.exception.InvalidSystemPropertyValueException;
import oracle.iam.conf.exception.MissingRequiredValueException;
import oracle.iam.conf.exception.NoSuchSystemPropertyExistException;
import oracle.iam.conf.exception.StaleDataException;
import oracle.iam.conf.exception.SystemConfigurationManagementException;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.exception.SystemPropertyAlreadyExistException;
import oracle.iam.conf.vo.SearchResult;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The system configuration: the server's settings (system properties) by keyword. Search criteria
 * name the columns of table PTY.
 */
public interface SystemConfigurationService {

	long addSystemProperty(SystemProperty sysProp) throws SystemConfigurationManagementException,
			SystemPropertyAlreadyExistException, MissingRequiredValueException, SystemConfigurationServiceException;

	void updateSystemProperty(SystemProperty sysProp, Date timeStamp) throws SystemConfigurationManagementException,
			NoSuchSystemPropertyExistException, SystemPropertyAlreadyExistException, StaleDataException,
			InvalidDataLevelException, InvalidSystemPropertyValueException, MissingRequiredValueException,
			SystemConfigurationServiceException;

	long deleteSystemProperty(String keyword, Date timeStamp) throws SystemConfigurationManagementException,
			NoSuchSystemPropertyExistException, StaleDataException, InvalidDataLevelException,
			InvalidSystemPropertyValueException, SystemConfigurationServiceException;

	/**
	 * The bounds take the same form as the repository's paged search of the same shape, where rows
	 * count from 1 and an end of -1 asks for all of them.
	 */
	List<SearchResult> search(SearchCriteria searchCriteria, int start, int end) throws InvalidSearchOptionException;

	/**
	 * configParams carries the sort column under SORTEDBY and its order under SORTORDER, as the
	 * repository's search of the same parameters reads them; retAttrs names the columns wanted.
	 */
	List<SystemProperty> search(SearchCriteria criteria, Set<String> retAttrs, HashMap<String, Object> configParams,
			Map<String, Object> resourceBundle) throws InvalidSearchOptionException;

	List<SystemProperty> getAllSystemProperties();

	SystemProperty getSystemProperty(String ptyKeyword) throws SystemConfigurationServiceException;

	SystemProperty getSystemPropertiesForUnauthenticatedUsers(String ptyKeyword)
			throws SystemConfigurationServiceException;
}
