package oracle.iam.certification.dao;

public interface SequenceDao {
}
