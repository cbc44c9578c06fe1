package translations

/** Translation keys of the sandbox-mode switch. */
object SandboxTranslationKeys {
    fun disabledKey() = "sandbox_mode_disabled"
    fun enabledKey() = "sandbox_mode_enabled"
    fun confirmKey() = "sandbox_mode_confirm_msg"
}
