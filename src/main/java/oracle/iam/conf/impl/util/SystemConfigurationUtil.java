package oracle.iam.conf.impl.util;

import java.util.Date;

import oracle.iam.conf.exception.InvalidDataLevelException;
import oracle.iam.conf.exception.InvalidSystemPropertyValueException;
import oracle.iam.conf.exception.MissingRequiredValueException;
import oracle.iam.conf.exception.NoSuchSystemPropertyExistException;
import oracle.iam.conf.exception.StaleDataException;
import oracle.iam.conf.exception.SystemPropertyAlreadyExistException;
import oracle.iam.conf.repository.SystemPropertyRepository;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.conf.vo.SystemPropertyAllowedValue;

/**
 * The checks of a system property change. A property of data level 0 is the system's own: it
 * cannot be deleted, and no change sets another data level.
 */
public final class SystemConfigurationUtil {

	private static final String SYSTEM_DATA_LEVEL = "0";

	private SystemConfigurationUtil() {
	}

	/** A new property has a keyword and a name, and no property has its keyword. */
	public static boolean isCreatable(SystemProperty sysProp)
			throws SystemPropertyAlreadyExistException, MissingRequiredValueException {
		checkRequired(sysProp);
		if (SystemPropertyRepository.getInstance().getSystemPropertyByKeyword(sysProp.getPtyKeyword()) != null) {
			throw new SystemPropertyAlreadyExistException(sysProp.getPtyKeyword());
		}
		return true;
	}

	/**
	 * The stored property exists and is the one the caller read (its row version, and no change
	 * after the time stamp); no other property has the new keyword; the data level stays; a value
	 * of a property with allowed values is one of them.
	 */
	public static boolean isUpdatable(SystemProperty sysProp, SystemProperty stored, Date timeStamp)
			throws InvalidDataLevelException, SystemPropertyAlreadyExistException, NoSuchSystemPropertyExistException,
			StaleDataException, InvalidSystemPropertyValueException, MissingRequiredValueException {
		if (stored == null) {
			throw new NoSuchSystemPropertyExistException(sysProp.getId());
		}
		checkRequired(sysProp);
		checkCurrent(stored, sysProp.getPtyRowver(), timeStamp);
		SystemProperty named = SystemPropertyRepository.getInstance().getSystemPropertyByKeyword(sysProp.getPtyKeyword().trim());
		if (named != null && !named.getId().equals(stored.getId())) {
			throw new SystemPropertyAlreadyExistException(sysProp.getPtyKeyword());
		}
		if (sysProp.getPtyDataLevel() != null && !sysProp.getPtyDataLevel().equals(stored.getPtyDataLevel())) {
			throw new InvalidDataLevelException(sysProp.getPtyDataLevel());
		}
		if (stored.getAllowedValues() != null) {
			for (SystemPropertyAllowedValue allowed : stored.getAllowedValues()) {
				if (allowed.getLkvEncoded().equals(sysProp.getPtyValue())) {
					return true;
				}
			}
			throw new InvalidSystemPropertyValueException(sysProp.getPtyValue());
		}
		return true;
	}

	/** The property exists, has not changed after the time stamp and is not the system's own. */
	public static boolean isDeletable(String keyword, Date timeStamp)
			throws InvalidDataLevelException, NoSuchSystemPropertyExistException, StaleDataException {
		SystemProperty stored = SystemPropertyRepository.getInstance().getSystemPropertyByKeyword(keyword);
		if (stored == null) {
			throw new NoSuchSystemPropertyExistException(keyword);
		}
		checkCurrent(stored, null, timeStamp);
		if (SYSTEM_DATA_LEVEL.equals(stored.getPtyDataLevel())) {
			throw new InvalidDataLevelException(keyword);
		}
		return true;
	}

	private static void checkRequired(SystemProperty sysProp) throws MissingRequiredValueException {
		if (sysProp.getPtyKeyword() == null || sysProp.getPtyKeyword().trim().isEmpty()
				|| sysProp.getPtyName() == null || sysProp.getPtyName().trim().isEmpty()) {
			throw new MissingRequiredValueException(sysProp.getPtyKeyword());
		}
	}

	private static void checkCurrent(SystemProperty stored, Date rowVersion, Date timeStamp) throws StaleDataException {
		Date changed = stored.getPtyRowver();
		if ((rowVersion != null && !rowVersion.equals(changed))
				|| (timeStamp != null && changed != null && changed.after(timeStamp))) {
			throw new StaleDataException(stored.getPtyKeyword());
		}
	}
}
