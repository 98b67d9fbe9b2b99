package oracle.iam.certification.vo;

/** The phases a certification goes through: one, two, or two and a final review. */
public enum TotalPhases {
    ONE_PHASE, TWO_PHASE, FINAL_REVIEW
}
