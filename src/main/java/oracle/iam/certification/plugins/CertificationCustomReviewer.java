package oracle.iam.certification.plugins;

import java.util.Map;
import java.util.Set;

import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationDefinition;

/** A plug-in that names the reviewers of a certification's items; it is shown by its display name. */
public interface CertificationCustomReviewer {

    String getDisplayName();

    /** The plug-in's metadata (from its registration). */
    void setMetadataMap(Map metadata);

    /** For the definition's items, the reviewers: by kind of reviewer id, each reviewer's items. */
    Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> getCustomReviewerMap(CertificationDefinition definition, Set<Long> itemIds);
}
