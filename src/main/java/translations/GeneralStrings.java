/*
 * Returns the translation keys of the sandbox-mode messages through one shared object, reached as
 * INSTANCE, instance or Companion. Each getter returns a fixed key and does no lookup of its own.
 */
package translations;

/** Translation keys of the sandbox-mode messages. */
public class GeneralStrings {
    public static final GeneralStrings INSTANCE = new GeneralStrings();
    public static final GeneralStrings instance = INSTANCE;
    public static final GeneralStrings Companion = INSTANCE;

    public String getSandboxConfirm() {
        return "sandbox_sandbox_confirm";
    }

    public String getSandboxDisabled() {
        return "sandbox_sandbox_disabled";
    }

    public String getSandboxEnabled() {
        return "sandbox_sandbox_enabled";
    }
}
