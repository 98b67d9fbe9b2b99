package oracle.iam.accesspolicy.impl.util;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.accesspolicy.vo.AccountProfileChanges;
import oracle.iam.accesspolicy.vo.TargetIdentifier;
import oracle.iam.platform.Platform;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestData;

/**
 * Accounts that policies give through a request, and the forms of objects.
 */
public class AccessPolicyRequestUtil {

	private static final String APP_INSTANCE_OF_OBJECT = "SELECT APP_INSTANCE_KEY, APP_INSTANCE_NAME, SDK_KEY FROM APP_INSTANCE WHERE OBJ_KEY = ? ORDER BY APP_INSTANCE_KEY";

	/**
	 * Submits one request for the user: an account of each object to request, in the object's
	 * application instance. Returns the request's id.
	 */
	public static String createRequest(String userKey, AccountProfileChanges accountProfileChanges) throws Exception {
		Beneficiary beneficiary = new Beneficiary("User", userKey);
		for (TargetIdentifier target : accountProfileChanges.getAccountsToRequest().keySet()) {
			tcDataSet appInstance = appInstanceOf(Long.parseLong(target.getObjectKey()));
			RequestBeneficiaryEntity account = new RequestBeneficiaryEntity();
			account.setEntityType("ApplicationInstance");
			account.setEntityKey(appInstance.getString("APP_INSTANCE_KEY"));
			account.setEntitySubType(appInstance.getString("APP_INSTANCE_NAME"));
			account.setOperation("PROVISION");
			beneficiary.getTargetEntities().add(account);
		}
		List<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();
		beneficiaries.add(beneficiary);
		RequestData data = new RequestData();
		data.setBeneficiaries(beneficiaries);
		return Platform.getService(RequestService.class).submitRequest(data);
	}

	/**
	 * The key of the process form of the object (the form of its application instance), or 0 when
	 * it has none.
	 */
	public static long getFormKeyForDefaultProcessesForObject(long objectKey) throws Exception {
		tcDataSet appInstance = appInstanceOf(objectKey);
		String sdkKey = appInstance.getRowCount() == 0 ? null : appInstance.getString("SDK_KEY");
		return sdkKey == null ? 0L : Long.parseLong(sdkKey);
	}

	private static tcDataSet appInstanceOf(long objectKey) throws Exception {
		PreparedStatementUtil pstmt = new PreparedStatementUtil();
		pstmt.setStatement(AccessPolicyUtil.getDatabase(), APP_INSTANCE_OF_OBJECT);
		pstmt.setLong(1, objectKey);
		pstmt.execute();
		return pstmt.getDataSet();
	}
}
