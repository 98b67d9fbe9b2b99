/*
 * Wraps a PasswordPolicyInfo and turns its rule settings into lists of rule descriptions keyed by
 * message codes. The private describe method serves two uses. With a null password it lists every
 * rule that is on, which forms the policy's description; with a password it lists only the rules
 * that password breaks. A rule whose limit is null, zero or negative is off.
 */
package oracle.iam.passwordmgmt.domain;

import java.util.List;

import oracle.iam.passwordmgmt.domain.repository.PasswordHistoryRepository;
import oracle.iam.platform.Platform;
import oracle.iam.passwordmgmt.vo.PasswordPolicyDescription;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.passwordmgmt.vo.PasswordPolicyViolationsDescription;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.passwordmgmt.vo.ValidationResult;
import oracle.iam.passwordmgmt.vo.rules.PasswordRuleDescription;

/**
 * A password policy with its rules: checks a password against them and describes them.
 */
public class PasswordPolicy {

    /**
     * Message keys: HEADER heads a full description, VIOLATIONS heads a list of broken rules, and
     * each of the others names one rule.
     */
    static final String HEADER = "IAM-3053008";
    static final String VIOLATIONS = "IAM-3053009";
    static final String MIN_LENGTH = "IAM-3053010";
    static final String MAX_LENGTH = "IAM-3053011";
    static final String MIN_ALPHABETS = "IAM-3053012";
    static final String MIN_NUMERALS = "IAM-3053013";
    static final String MIN_SPECIAL = "IAM-3053014";
    static final String MIN_UPPERCASE = "IAM-3053015";
    static final String MIN_LOWERCASE = "IAM-3053016";
    static final String STARTS_WITH_ALPHABET = "IAM-3053017";
    static final String NO_FIRST_NAME = "IAM-3053018";
    static final String NO_LAST_NAME = "IAM-3053019";
    static final String NO_USER_ID = "IAM-3053020";
    static final String HISTORY = "IAM-3053021";
    static final String COMPLEX = "IAM-3053022";

    private final PasswordPolicyInfo info;

    public PasswordPolicy(PasswordPolicyInfo info) {
        this.info = info;
    }

    public PasswordPolicyInfo getInfo() {
        return info;
    }

    public String getId() {
        return info.getId() == null ? null : info.getId().toString();
    }

    public Integer getPasswordExpiresAfterInDays() {
        return info.getExpiresAfterDays();
    }

    public Integer getPasswordWarningAfterInDays() {
        return info.getWarningAfterDays();
    }

    public boolean containsHistoryRule() {
        return positive(info.getPasswordHistory());
    }

    public PasswordPolicyDescription getDescription() {
        PasswordPolicyDescription description = new PasswordPolicyDescription(HEADER);
        describe(description.getPasswordRulesDescription(), null, null);
        return description;
    }

    /** The rules the password breaks for the user (all the rules when password is null). */
    public ValidationResult validate(char[] password, UserInfo user) {
        PasswordPolicyViolationsDescription violations = new PasswordPolicyViolationsDescription(VIOLATIONS);
        describe(violations.getPasswordRulesDescription(), password == null ? null : new String(password), user);
        // The result holds both the full description and the violations, and getDescription runs
        // describe a second time with no password.
        return new ValidationResult(getDescription(), violations);
    }

    private void describe(List<PasswordRuleDescription> rules, String password, UserInfo user) {
        // Each character is classed once. A letter adds to alpha, and to upper or lower when it
        // has case; a digit adds to digits; anything else, spaces included, is special. For
        // example, "aB3!" gives alpha 2, upper 1, lower 1, digits 1 and special 1.
        int alpha = 0, digits = 0, special = 0, upper = 0, lower = 0;
        if (password != null) {
            for (char c : password.toCharArray()) {
                if (Character.isLetter(c)) {
                    alpha++;
                    if (Character.isUpperCase(c)) upper++;
                    if (Character.isLowerCase(c)) lower++;
                } else if (Character.isDigit(c)) {
                    digits++;
                } else {
                    special++;
                }
            }
        }
        int length = password == null ? 0 : password.length();
        atLeast(rules, password, MIN_LENGTH, info.getMinLength(), length);
        // Maximum length is checked in the other direction: with a limit of 8, a 9-character
        // password breaks it and an 8-character one doesn't.
        if (positive(info.getMaxLength()) && (password == null || length > info.getMaxLength())) {
            rules.add(new PasswordRuleDescription(MAX_LENGTH, info.getMaxLength().toString()));
        }
        atLeast(rules, password, MIN_ALPHABETS, info.getMinAlphabets(), alpha);
        atLeast(rules, password, MIN_NUMERALS, info.getMinNumerals(), digits);
        atLeast(rules, password, MIN_SPECIAL, info.getMinSpecialChars(), special);
        atLeast(rules, password, MIN_UPPERCASE, info.getMinUppercase(), upper);
        atLeast(rules, password, MIN_LOWERCASE, info.getMinLowercase(), lower);
        // An empty password breaks this rule; the length check comes before charAt(0), so charAt
        // is never called on an empty password.
        if (Boolean.TRUE.equals(info.getStartsWithAlphabet())
                && (password == null || length == 0 || !Character.isLetter(password.charAt(0)))) {
            rules.add(new PasswordRuleDescription(STARTS_WITH_ALPHABET, null));
        }
        if (Boolean.TRUE.equals(info.getComplexPolicy())) {
            // Counts how many of the four kinds appear. "Passw0rd" has upper, lower and digit in 8
            // characters, so it passes; "password1" has only two kinds, so it fails.
            int kinds = (upper > 0 ? 1 : 0) + (lower > 0 ? 1 : 0) + (digits > 0 ? 1 : 0) + (special > 0 ? 1 : 0);
            if (password == null || length < 6 || kinds < 3) {
                rules.add(new PasswordRuleDescription(COMPLEX, null));
            }
        }
        // A missing user or an empty value never breaks these rules for a given password. The
        // match ignores case, so the first name "Ann" inside "myANNpass" breaks NO_FIRST_NAME.
        contains(rules, password, NO_FIRST_NAME, info.isFirstNameDisallowed(), user == null ? null : user.getFirstName());
        contains(rules, password, NO_LAST_NAME, info.isLastNameDisallowed(), user == null ? null : user.getLastName());
        contains(rules, password, NO_USER_ID, info.isUserIdDisallowed(), user == null ? null : user.getLoginID());
        // The history repository is asked only when both a password and a user key are present,
        // using the policy's history count.
        if (containsHistoryRule() && (password == null || (user != null && user.getUserKey() != null
                && Platform.getBean(PasswordHistoryRepository.class).isInHistory(user.getUserKey(), password, info.getPasswordHistory())))) {
            rules.add(new PasswordRuleDescription(HISTORY, info.getPasswordHistory().toString()));
        }
    }

    /**
     * With min 3 and count 2, the rule is added with "3" as its parameter.
     */
    private static void atLeast(List<PasswordRuleDescription> rules, String password, String key, Integer min, int count) {
        if (positive(min) && (password == null || count < min)) {
            rules.add(new PasswordRuleDescription(key, min.toString()));
        }
    }

    private static void contains(List<PasswordRuleDescription> rules, String password, String key, Boolean rule, String value) {
        if (Boolean.TRUE.equals(rule) && (password == null
                || (value != null && !value.isEmpty() && password.toLowerCase().contains(value.toLowerCase())))) {
            rules.add(new PasswordRuleDescription(key, null));
        }
    }

    private static boolean positive(Integer value) {
        return value != null && value > 0;
    }
}
