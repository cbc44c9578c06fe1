/*
 * Returns the translation key of the sandbox notice. INSTANCE, instance and Companion all name one
 * shared object.
 */
package translations;

/** Translation key of the sandbox notice. */
public class ScriptTranslations {
    public static final ScriptTranslations INSTANCE = new ScriptTranslations();
    public static final ScriptTranslations instance = INSTANCE;
    public static final ScriptTranslations Companion = INSTANCE;

    public String sandboxModeText() {
        return "sandbox_mode_text";
    }
}
