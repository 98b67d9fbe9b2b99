package oracle.iam.certification.dao;

public interface CertificationTaskDao {
}
