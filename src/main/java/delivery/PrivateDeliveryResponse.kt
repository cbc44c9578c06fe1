package delivery

/** A private delivery service: its fee and the slots it can deliver in. */
class PrivateDeliveryResponse {
    var status: String? = null
    var data: PrivateDelivery? = null

    class PrivateDelivery {
        var serviceOption: String? = null
        var fee: Double? = null
        var slots: List<Slot>? = null
    }

    class Slot {
        var date: String? = null
        var times: List<String>? = null
    }
}
