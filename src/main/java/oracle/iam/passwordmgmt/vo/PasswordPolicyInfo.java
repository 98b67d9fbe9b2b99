/*
 * A serializable bean that carries one password policy's settings, a name, description and id plus
 * length, character-count, history, expiry, priority and name-exclusion rules, between callers and
 * the code that stores or applies them. Every field is a boxed type with a plain getter and
 * setter, so a field never set reads back as null, and nothing here checks values or relations
 * between them.
 */
package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;

/**
 * A password policy as callers create, read and change it: its name and rules.
 */
public class PasswordPolicyInfo implements Serializable {

    /**
     * Null until a caller sets it; the class itself never assigns an id.
     */
    private Long id;
    private String name;
    private String description;
    /**
     * Stored as given: the setters accept any Integer, so a minimum of 12 with a maximum of 8, or
     * a negative value, is kept without complaint.
     */
    private Integer minLength;
    private Integer maxLength;
    /**
     * Like the other counts below, null here differs from zero: zero is a set value, null means
     * the setter was never called or was passed null.
     */
    private Integer minAlphabets;
    private Integer minNumerals;
    private Integer minSpecialChars;
    private Integer minUppercase;
    private Integer minLowercase;
    /**
     * Read back exactly as set; no range is enforced here.
     */
    private Integer passwordHistory;
    /**
     * Held separately from the warning value below, with nothing here tying one to the other, so
     * either may be set without the other.
     */
    private Integer expiresAfterDays;
    private Integer warningAfterDays;
    /**
     * A plain number with no ordering applied in this class.
     */
    private Integer priority;
    /**
     * The Boolean flags are also boxed, so code that tests them in a condition unboxes them and
     * throws NullPointerException when they were never set.
     */
    private Boolean complexPolicy;
    private Boolean startsWithAlphabet;
    private Boolean firstNameDisallowed;
    private Boolean lastNameDisallowed;
    private Boolean userIdDisallowed;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getMinLength() {
        return minLength;
    }

    public void setMinLength(Integer minLength) {
        this.minLength = minLength;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public Integer getMinAlphabets() {
        return minAlphabets;
    }

    public void setMinAlphabets(Integer minAlphabets) {
        this.minAlphabets = minAlphabets;
    }

    public Integer getMinNumerals() {
        return minNumerals;
    }

    public void setMinNumerals(Integer minNumerals) {
        this.minNumerals = minNumerals;
    }

    public Integer getMinSpecialChars() {
        return minSpecialChars;
    }

    public void setMinSpecialChars(Integer minSpecialChars) {
        this.minSpecialChars = minSpecialChars;
    }

    public Integer getMinUppercase() {
        return minUppercase;
    }

    public void setMinUppercase(Integer minUppercase) {
        this.minUppercase = minUppercase;
    }

    public Integer getMinLowercase() {
        return minLowercase;
    }

    public void setMinLowercase(Integer minLowercase) {
        this.minLowercase = minLowercase;
    }

    public Integer getPasswordHistory() {
        return passwordHistory;
    }

    public void setPasswordHistory(Integer passwordHistory) {
        this.passwordHistory = passwordHistory;
    }

    public Integer getExpiresAfterDays() {
        return expiresAfterDays;
    }

    public void setExpiresAfterDays(Integer expiresAfterDays) {
        this.expiresAfterDays = expiresAfterDays;
    }

    public Integer getWarningAfterDays() {
        return warningAfterDays;
    }

    public void setWarningAfterDays(Integer warningAfterDays) {
        this.warningAfterDays = warningAfterDays;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Boolean getComplexPolicy() {
        return complexPolicy;
    }

    public void setComplexPolicy(Boolean complexPolicy) {
        this.complexPolicy = complexPolicy;
    }

    public Boolean getStartsWithAlphabet() {
        return startsWithAlphabet;
    }

    public void setStartsWithAlphabet(Boolean startsWithAlphabet) {
        this.startsWithAlphabet = startsWithAlphabet;
    }

    /**
     * Returns the boxed Boolean as stored, so null is possible here as with the other flags.
     */
    public Boolean isFirstNameDisallowed() {
        return firstNameDisallowed;
    }

    public void setFirstNameDisallowed(Boolean firstNameDisallowed) {
        this.firstNameDisallowed = firstNameDisallowed;
    }

    public Boolean isLastNameDisallowed() {
        return lastNameDisallowed;
    }

    public void setLastNameDisallowed(Boolean lastNameDisallowed) {
        this.lastNameDisallowed = lastNameDisallowed;
    }

    public Boolean isUserIdDisallowed() {
        return userIdDisallowed;
    }

    public void setUserIdDisallowed(Boolean userIdDisallowed) {
        this.userIdDisallowed = userIdDisallowed;
    }
}
