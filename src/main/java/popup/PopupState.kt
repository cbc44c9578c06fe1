package popup

/** Which one-time popups this launch has shown. */
object PopupState {
    private val shown = HashSet<String>()

    fun markShown(name: String) {
        shown.add(name)
    }

    fun wasShown(name: String) = name in shown

    fun reset() {
        shown.clear()
    }
}
