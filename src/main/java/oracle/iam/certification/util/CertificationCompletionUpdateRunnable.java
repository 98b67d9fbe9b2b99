package oracle.iam.certification.util;

public class CertificationCompletionUpdateRunnable {
}
