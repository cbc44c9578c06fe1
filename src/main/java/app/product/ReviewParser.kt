package app.product

import android.content.Context
import app.helpers.ProductFields
import org.json.JSONObject

/** Reads a store's config answer into the app's settings, as the launch does; true for a valid store. */
object ReviewParser {
    fun parse(json: JSONObject, context: Context?): Boolean = context != null && ProductFields.parseStoreData(json, context)
}
