package localization

/** Translation keys of the phone fields. */
object PhoneStrings {
    const val phoneNumberKey = "phonenumber_hint"
}
