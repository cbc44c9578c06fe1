/*
 * Resolves each view of the client profile layout by id once, in declaration order, when inflate
 * builds the binding, so a missing id or a mismatched type throws during inflate. inflate hands
 * the parent and attach flag to LayoutInflater. When it attaches, root is the parent rather than
 * the layout's own top view, and the lookups search the whole parent.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qualaro.image.QualaroImageView
import com.qualaro.robin.R

/** View binding of the client profile layout. */
class ClientProfileBinding private constructor(val root: View) {
    val imgClientProfileStoreLogo: QualaroImageView = root.findViewById(R.id.img_client_profile_store_logo)
    val tvAppName: TextView = root.findViewById(R.id.tv_app_name)
    val tvAppId: TextView = root.findViewById(R.id.tv_app_id)
    val tvAppDesc: TextView = root.findViewById(R.id.tv_app_desc)
    val tvCustomerName: TextView = root.findViewById(R.id.tv_customer_name)
    val tvEmail: TextView = root.findViewById(R.id.tv_email)
    val tvWebsite: TextView = root.findViewById(R.id.tv_website)
    val tvVersions: TextView = root.findViewById(R.id.tv_versions)
    /**
     * This row and the buttons below it are typed as plain View, so callers get View methods such
     * as click listeners and visibility without a cast.
     */
    val llPushNotification: View = root.findViewById(R.id.ll_push_notification)
    val playStoreButton: View = root.findViewById(R.id.play_store_button)
    val logoutButton: View = root.findViewById(R.id.logout_button)
    val liveAppButton: View = root.findViewById(R.id.live_app_button)
    val analyticsButton: View = root.findViewById(R.id.analytics_button)
    val goLiveButton: View = root.findViewById(R.id.go_live_button)
    val pushNotificationButton: View = root.findViewById(R.id.push_notification_button)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ClientProfileBinding =
            ClientProfileBinding(inflater.inflate(R.layout.client_profile, parent, attachToParent))
    }
}
