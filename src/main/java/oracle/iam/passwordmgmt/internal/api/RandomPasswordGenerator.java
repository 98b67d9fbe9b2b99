/*
 * Generates random passwords for a user's password policy. generatePassword turns the user into a
 * UserInfo, lets PasswordPolicyDeterminer pick the policy, then draws candidates until the
 * policy's validate accepts one, trying at most 100 times, after which it returns one more
 * candidate unchecked. generate builds each candidate by appending the required characters of each
 * class, padding to a target length with letters and digits, and shuffling all but the first
 * character. Without a user the system default policy is used and the first candidate is returned
 * unchecked.
 */
package oracle.iam.passwordmgmt.internal.api;

import java.security.SecureRandom;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.passwordmgmt.domain.determination.PasswordPolicyDeterminer;
import oracle.iam.passwordmgmt.domain.repository.DBUserRepository;
import oracle.iam.passwordmgmt.utils.Utils;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.passwordmgmt.vo.UserInfo;

/**
 * Makes random passwords that meet the policy of a user (of a user without a key, as his attributes
 * give it: his organization's, else the default).
 */
public class RandomPasswordGenerator {

    /**
     * The character sets leave out I, O, l, o, 0 and 1.
     */
    private static final String UPPER = "ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final String LOWER = "abcdefghijkmnpqrstuvwxyz";
    private static final String DIGITS = "23456789";
    private static final String SPECIAL = "!#$%*+-_";

    private final SecureRandom random = new SecureRandom();

    public char[] generatePassword(User user) {
        PasswordPolicyDeterminer determiner = new PasswordPolicyDeterminer();
        // A User with an entity id is reloaded from USR by key, so the stored organization decides
        // the policy; one without an id is turned into a UserInfo from its own attributes.
        UserInfo info = user == null ? null : user.getEntityId() == null ? Utils.getUserInfo(user)
                : new DBUserRepository().getUserInfo(user.getEntityId(), false);
        PasswordPolicy policy = info == null ? determiner.determineSystemDefaultPolicy()
                : determiner.determine(info.getAttributes());
        for (int attempt = 0; attempt < 100; attempt++) {
            char[] password = generate(policy.getInfo());
            // With no user info there is nothing to validate against, so the first candidate is
            // taken.
            if (info == null || policy.validate(password, info).isPasswordValid()) {
                return password;
            }
        }
        // After 100 rejected candidates a fresh one is returned without validation.
        return generate(policy.getInfo());
    }

    private char[] generate(PasswordPolicyInfo rules) {
        StringBuilder password = new StringBuilder();
        // The first character is always a letter, and the shuffle below never moves index 0.
        password.append(pick(UPPER + LOWER));
        add(password, UPPER, Math.max(1, value(rules.getMinUppercase())));
        add(password, LOWER, Math.max(1, value(rules.getMinLowercase())));
        // Extra lowercase letters to reach the letter minimum beyond the upper and lower minima
        // and the leading letter; a negative count adds nothing. Example: alpha 6, upper 1, lower
        // 1 adds 6 - 1 - 1 - 1 = 3.
        add(password, LOWER, value(rules.getMinAlphabets()) - value(rules.getMinUppercase()) - value(rules.getMinLowercase()) - 1);
        add(password, DIGITS, Math.max(1, value(rules.getMinNumerals())));
        // A complex policy forces at least one special character; otherwise only the policy
        // minimum counts.
        add(password, SPECIAL, Math.max(Boolean.TRUE.equals(rules.getComplexPolicy()) ? 1 : 0, value(rules.getMinSpecialChars())));
        // The target is at least 8 and at least the policy minimum, capped by a positive maximum;
        // example: minimum 6, maximum 7 gives 7.
        int length = Math.max(8, value(rules.getMinLength()));
        if (rules.getMaxLength() != null && rules.getMaxLength() > 0) {
            length = Math.min(length, rules.getMaxLength());
        }
        // When the required characters already reach the target, the count is zero or negative and
        // nothing is added, so the length stays as built.
        add(password, UPPER + LOWER + DIGITS, length - password.length());
        for (int i = password.length() - 1; i > 1; i--) {
            // j runs from 1 to i, so each swap stays within indexes 1 and up and the leading
            // letter keeps its place.
            int j = 1 + random.nextInt(i);
            char c = password.charAt(i);
            password.setCharAt(i, password.charAt(j));
            password.setCharAt(j, c);
        }
        return password.toString().toCharArray();
    }

    private void add(StringBuilder password, String chars, int count) {
        for (int i = 0; i < count; i++) {
            password.append(pick(chars));
        }
    }

    private char pick(String chars) {
        return chars.charAt(random.nextInt(chars.length()));
    }

    private static int value(Integer value) {
        return value == null ? 0 : value;
    }
}
