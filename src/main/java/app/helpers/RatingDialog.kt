/*
 * Shows a rate-the-app prompt and records the user's answer in DataStore. checkRatingPrompt
 * decides whether to show it, and showRatingDialog builds the localized three-button dialog. The
 * companion's click handlers write "dontshowagain", "rating_completed" and "APP VERSION", which
 * checkRatingPrompt and hasRatedCurrentVersion read back on the next call.
 */
package app.helpers

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.utils.LanguageUtils
import localization.RatingTexts
import resources.AppDrawableIds
import resources.StringRes

class RatingDialog {

    /**
     * Rebuilt on every showRatingDialog call; it only carries the text from the translation lookup
     * to setMessage.
     */
    private var message = ""

    fun checkRatingPrompt(islaunchEnabled: Boolean, mContext: Context) {

        try {
            // The stored value is turned into a string and parsed, so anything other than a "true"
            // string counts as false.
            val dontShowAgain = DataStore.readValue("dontshowagain", false).toString().toBoolean()

            // Both checks must hold to skip, and the rate and no-thanks buttons write both, so either
            // answer hides the prompt until the stored version is no longer "11".
            if (dontShowAgain && hasRatedCurrentVersion()) {
                return
            }

            // With launch counting on, the prompt waits for the second counted launch: the first
            // call stores 1 and shows nothing, and the next stores 2 and shows it. Without
            // counting, every call that passes the check above shows the dialog.
            if (islaunchEnabled) {
                // A non-numeric stored value throws in toLong and is caught below, so no prompt
                // appears.
                var launchCount: Long = DataStore.readValue("launch_count", 0).toString().toLong()
                launchCount += 1
                DataStore.saveValue("launch_count", launchCount)


                // The first-launch time is written only while the stored value is still 0.
                if (DataStore.readValue("date_firstlaunch", 0).toString().toLong() == 0L) {
                    DataStore.saveValue("date_firstlaunch", System.currentTimeMillis())
                }

                if (launchCount >= 2) {
                    showRatingDialog(mContext)
                }
            } else {
                showRatingDialog(mContext)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun showRatingDialog(mContext: Context) {

        try {

            val alertDialog = AlertDialog.Builder(mContext)
            val texts = RatingTexts
            // An empty translation means no localized text exists, so the message is built from
            // two string resources around the app name. Otherwise the {{APP_NAME}} placeholder is
            // filled in.
            message = LanguageUtils.fetchTranslation(texts.rateMessageKey())

            if (message.isEmpty()) {
                message = mContext.getString(StringRes.label_rate_msg_1) + " " +
                        appTitle + " " + mContext.getString(StringRes.label_rate_msg_2)
            } else {
                message = message.replace("{{APP_NAME}}", appTitle)
            }

            alertDialog.setTitle(LanguageUtils.fetchTranslationOrDefault(texts.rateTitleKey(), mContext.getString(StringRes.label_rate) + " " + appTitle))

            alertDialog.setMessage(message)
            alertDialog.setIcon(AppDrawableIds.ic_launcher)

            alertDialog.setPositiveButton(
                    LanguageUtils.fetchTranslationOrDefault(texts.rateNowKey(), mContext.getString(StringRes.alert_positive_yes))) { di, i ->
                openStore(mContext, di, i)
            }

            alertDialog.setNegativeButton(LanguageUtils.fetchTranslationOrDefault(texts.noThanksKey(), mContext.getString(StringRes.alert_no_thanks))) { di, i ->
                onNegativeClick(di, i)
            }

            alertDialog.setNeutralButton(LanguageUtils.fetchTranslationOrDefault(texts.remindLaterKey(), mContext.getString(StringRes.alert_remind_later))) { di, i ->
                onNeutralClick(di, i)
            }

            val dialog: Dialog = alertDialog.create()
            // Back presses and outside taps cannot dismiss the dialog, so each showing ends
            // through one of the three handlers, and all of them store "11" as the version.
            dialog.setCancelable(false)
            dialog.show()

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    // The prompt is answered per app version code ("11")
    fun hasRatedCurrentVersion(): Boolean {
        val lastRatedVersion =  DataStore.readValue("APP VERSION", "").toString()
        return lastRatedVersion == "11"
    }

    companion object {

        private var appTitle = AppConstants.APP_NAME
        private var appPackageName = AppConstants.PACKAGE_NAME

        private fun openStore(mContext: Context, di: DialogInterface, i: Int) {
            DataStore.saveValue("dontshowagain", true)
            DataStore.saveValue("rating_completed", true)
            DataStore.saveValue("APP VERSION", "11")

            try {
                mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConstants.PACKAGE_NAME)))
            } catch (e: ActivityNotFoundException) {
                mContext.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse(("https://play.google.com/store/apps/details?id=") + AppConstants.PACKAGE_NAME)))
            }
        }

        private fun onNeutralClick(di: DialogInterface, i: Int) {
            // Remind later clears dontshowagain, so the skip check fails and the prompt can return
            // on the next qualifying call even though the version is stored.
            DataStore.saveValue("dontshowagain", false)
            DataStore.saveValue("APP VERSION", "11")
        }

        private fun onNegativeClick(di: DialogInterface, i: Int) {
            DataStore.saveValue("rating_completed", true)

            DataStore.saveValue("dontshowagain", true)
            DataStore.saveValue("APP VERSION", "11")
        }
    }


}
