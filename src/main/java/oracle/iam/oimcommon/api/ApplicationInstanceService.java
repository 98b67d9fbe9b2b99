package oracle.iam.oimcommon.api;

public interface ApplicationInstanceService {
}
