/*
 * Declares a single lookup that returns a Long for a given sequence name.
 */
package oracle.iam.certification.dao;


public interface SequenceDao {

    Long getNextSequenceId(String sequenceName);
}
