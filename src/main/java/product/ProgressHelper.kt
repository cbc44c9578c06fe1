package product

import app.helpers.AppUtils

/** The app's progress dialog, under the name the checkout's discount step closes it by. */
object ProgressHelper {
    @JvmStatic
    fun hideProgress() = AppUtils.dismissProgressDialog()
}
