package oracle.iam.certification.soa;

public class CertificationTaskService {
}
