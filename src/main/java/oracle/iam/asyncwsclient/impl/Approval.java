/*
 * JAXB binding of an approval outcome. Each constant carries its lower-case XML text, value()
 * returns that text, and fromValue maps text back to a constant.
 */
package oracle.iam.asyncwsclient.impl;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Approval")
@XmlEnum
public enum Approval
{
  @XmlEnumValue("aborted")
  ABORTED("aborted"), @XmlEnumValue("approved")
  APPROVED("approved"), @XmlEnumValue("rejected")
  REJECTED("rejected");

  private final String value;

  private Approval(String v) { this.value = v; }

  public String value() {
    return this.value;
  }

  /**
   * Matching is exact and case-sensitive; any other text, including null, ends the loop and throws
   * IllegalArgumentException.
   */
  public static Approval fromValue(String v) {
    for (Approval c : values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }
}
