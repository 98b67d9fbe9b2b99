/*
 * Rebuilds a configured form as an extended form tree. Each child form is wrapped recursively with
 * a back-reference to its parent, and each target attribute is replaced by an
 * ExtendedTargetAttribute that reaches the owning profile through its form.
 */
package oracle.iam.reconciliation.impl.config;

import oracle.iam.reconciliation.config.vo.Form;

public class ExtendedForm extends Form {

    ExtendedProfile profile;
    ExtendedForm parentForm;

    public ExtendedForm(ExtendedProfile profile, ExtendedForm parentForm, Form form) {
        super(form.getName(), form.getStagingTableName(), form.getOimTableName(),
                form.getMlsStagingTable(), form.getMlsOimTable(), form.getMatchingRule(),
                form.getTargetAttributes());

        // Child forms are wrapped only when present, and each child receives this form as its
        // parent.
        if (null != form.getForm()) {
            setForm(getForm(profile, form.getForm()));
        }
        this.profile = profile;
        this.parentForm = parentForm;

        // Must run after this.profile is assigned, because each ExtendedTargetAttribute reads
        // form.profile in its constructor.
        initTargetAttributes(form.getMlsStagingTable() != null);
    }

    private Form[] getForm(ExtendedProfile profile, Form[] childForms) {
        int len = childForms.length;
        ExtendedForm[] childExtForms = new ExtendedForm[len];

        for (int i = 0; i < len; i++) {
            childExtForms[i] = new ExtendedForm(profile, this, childForms[i]);
        }

        return childExtForms;
    }

    private void initTargetAttributes(boolean isMls) {
        int len = targetAttribute.length;
        ExtendedTargetAttribute[] exTa = new ExtendedTargetAttribute[len];
        for (int i = 0; i < len; i++) {
            exTa[i] = new ExtendedTargetAttribute(this, targetAttribute[i]);
        }
        targetAttribute = exTa;
    }
}
