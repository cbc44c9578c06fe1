package localization

/** Translation keys of the live-shopping screens. */
object BlynkStrings {
    val labelTotal = "label_total"
    val proceedCheckout = "blynk_btn_reservation_proceed_checkout"
}
