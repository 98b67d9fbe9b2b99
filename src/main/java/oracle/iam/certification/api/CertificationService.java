package oracle.iam.certification.api;

/** The certification service (its members come with the certification area). */
public interface CertificationService {
}
