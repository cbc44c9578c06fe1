/*
 * Shows a one-item checklist dialog for analytics consent, ticked from the stored choice or on
 * when nothing is stored. The tick lives only in a local array until OK is pressed. OK stores it
 * in DataStore and turns Firebase Analytics collection on or off to match; with no other button,
 * leaving the dialog any other way changes nothing.
 */
package com.qualaro.robin.kotlin.ui.consent

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.utils.LanguageUtils

/** The customer's data-practices consent: whether the app may collect analytics. */
object ConsentHelper {
    private const val ANALYTICS_CONSENT = "ANALYTICS CONSENT"

    fun open(activity: Activity) {
        // A one-element array so the item-click lambda can change the value that the OK lambda
        // later reads.
        val checked = booleanArrayOf(DataStore.get(ANALYTICS_CONSENT, true) as Boolean)
        AlertDialog.Builder(activity)
            .setTitle(LanguageUtils.fetchTranslation("data_practices", activity.getString(R.string.data_practices)))
            .setMultiChoiceItems(arrayOf(activity.getString(R.string.analytics_consent)), checked) { _, _, on -> checked[0] = on }
            .setPositiveButton(R.string.ok) { _, _ ->
                DataStore.put(ANALYTICS_CONSENT, checked[0])
                FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(checked[0])
            }
            .show()
    }
}
