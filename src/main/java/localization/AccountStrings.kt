package localization

/** Translation keys of the account fields. */
object AccountStrings {
    const val nickNameHintKey = "register_page_hint_nick_name"
}
