package com.qualaro.robin.kotlin.data.model.response

/** The customer's QR code; data.image is a data URI ("data:image/png;base64,..."). */
data class QrCodeResponse(val status: String, val data: Data) {
    data class Data(val image: String)
}
