package oracle.iam.certification.manager;

public interface ApplicationInstanceCertificationManager {
}
