package oracle.iam.oimdataproviders.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class __ {
	
	static final Logger LOGGER = SuperLogger.getLogger();
		
}
