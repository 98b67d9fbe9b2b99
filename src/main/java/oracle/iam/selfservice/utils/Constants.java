/*
 * Holds only names. Each enum constant stores the property key passed to its constructor and
 * returns it from getId, not the property's value.
 */
package oracle.iam.selfservice.utils;

/**
 * Names of the system properties that govern self service.
 */
public interface Constants {

    enum SecurityOptionsSystemProperties {
        MAX_LOGIN_ATTEMPTS("OIM.MaxLoginAttempts"),
        MAX_PWD_RESET_ATTEMPTS("OIM.MaxPasswordResetAttempts"),
        NO_OF_CORRECT_ANS("OIM.NumberOfCorrectAnswers"),
        NO_OF_QUES("OIM.NumberOfQuestions"),
        EMAIL_UNIQUE_CHECK("OIM.EmailUniqueCheck"),
        MIN_ANSWER_LENGTH("OIM.MinAnswerLength"),
        DUP_ANSERS_ALLOWED("OIM.DuplicateAnswersAllowed"),
        USE_DEFINED_QUES("OIM.UseDefinedQuestions");

        /**
         * Final and set once in the constructor, so a key cannot change at run time.
         */
        private final String id;

        SecurityOptionsSystemProperties(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
