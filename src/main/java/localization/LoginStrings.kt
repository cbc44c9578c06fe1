/*
 * Gives the login and OTP screens' translation keys through static functions that Java can call
 * directly, plus promptKey as a compile-time constant; each function returns the same fixed key on
 * every call.
 */
package localization

/** Translation keys of the login and OTP screens. */
object LoginStrings {
    @JvmStatic fun confirmYourNumber() = "confirm_your_number"
    @JvmStatic fun enterSixDigitCode() = "enter_the_6_digit_code"
    @JvmStatic fun submitButtonTitle() = "submit_button_title"
    @JvmStatic fun continueButtonTitle() = "continue_button_title"
    @JvmStatic fun resendCodeTimer() = "resend_code_timer"
    @JvmStatic fun resendCode() = "resend_code"
    @JvmStatic fun loginFailedMessage() = "login_failed_message"
    const val promptKey = "register_page_login_prompt"
}
