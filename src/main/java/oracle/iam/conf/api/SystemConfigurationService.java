package oracle.iam.conf.api;

import oracle.iam.conf.vo.SystemProperty;

/**
 * The system configuration: the server's settings by keyword.
 */
public interface SystemConfigurationService {

	SystemProperty getSystemProperty(String ptyKeyword);
}
