package description

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/** A product description given as blocks (a heading, text, a picture…) rather than one HTML text. */
data class ProductDescriptionResponse(
    @SerializedName("body_html") val bodyHtml: List<JsonObject>? = null
)
