/*
 * Preview step for account disabling that computes nothing: both preview methods, for single and
 * bulk orchestrations, return null without reading the orchestration, and initialize ignores its
 * parameters.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import java.util.HashMap;

import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * the preview implementation
 */
public class DisableAccountPreviewHandler implements EntityPreviewer
{
	@Override
	public Object preview(Orchestration orchestration)
    throws PreviewFailedException
  	{	
		return null;
  	}
	
	@Override
	public Object preview(BulkOrchestration orchestration)
    throws PreviewFailedException
  	{
		return null;
  	}

	@Override
	public void initialize(HashMap<String, String> parameters){}
}
