/*
 * Returns the translation key of the ask-a-question row. INSTANCE, instance and Companion are one
 * shared object.
 */
package translations;

/** Translation key of the ask-a-question row. */
public class AskQuestionTranslations {
    public static final AskQuestionTranslations INSTANCE = new AskQuestionTranslations();
    public static final AskQuestionTranslations instance = INSTANCE;
    public static final AskQuestionTranslations Companion = INSTANCE;

    public String askQuestionTitle() {
        return "ask_question_title";
    }
}
