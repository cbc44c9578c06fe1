package translations

/** Translation keys of the e-mail field's messages. */
object EmailStrings {
    fun invalidEmailKey() = "invalid_email_message"
}
