/*
 * Binds the account screen's views by id once, when inflate builds the binding. They include cards
 * for user info, addresses, account options, rewards and a QR code, and containers for sections
 * such as recent orders, privacy settings and account deletion. There are also user, address and
 * order text fields, images, a progress bar and a company-info WebView. Lookups run in declaration
 * order, so the first missing id or view of another type throws from inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.qualaro.image.QualaroImageView
import com.qualaro.robin.R

/** The views of the my_account layout. */
class MyAccountBinding private constructor(val root: View) {
    /**
     * These five are typed CardView, so card methods such as setCardBackgroundColor work without a
     * cast, and the layout must hold CardViews at these ids.
     */
    val cvUserInfo: CardView = root.findViewById(R.id.cv_user_info)
    val cvAddressSection: CardView = root.findViewById(R.id.cv_address_section)
    val cvAccountOptions: CardView = root.findViewById(R.id.cv_account_options)
    val cvRewards: CardView = root.findViewById(R.id.cv_rewards)
    val cvQrCode: CardView = root.findViewById(R.id.cv_qr_code)
    /**
     * From here to llCustomerVL the views are typed as plain View. Callers get visibility and
     * click handling, and the layout may use any view class for them.
     */
    val clRoot: View = root.findViewById(R.id.cl_root)
    val cvRecentOrders: View = root.findViewById(R.id.cv_recent_orders)
    val clPrivacySettings: View = root.findViewById(R.id.cl_privacy_settings)
    val clEditAddress: View = root.findViewById(R.id.cl_edit_address)
    val clOrderDetails: View = root.findViewById(R.id.cl_order_details)
    val clRewards: View = root.findViewById(R.id.cl_rewards)
    val clAddresses: View = root.findViewById(R.id.cl_addresses)
    val clDeleteAccount: View = root.findViewById(R.id.cl_delete_account)
    val llDataPractices: View = root.findViewById(R.id.ll_data_practices)
    val layoutMembership: View = root.findViewById(R.id.layout_membership)
    val llAddresses: View = root.findViewById(R.id.ll_addresses)
    val llWebContent: View = root.findViewById(R.id.ll_web_content)
    val llPhoneNumber: View = root.findViewById(R.id.ll_phone_number)
    val llCustomer: View = root.findViewById(R.id.ll_customer)
    val llCustomerVL: View = root.findViewById(R.id.ll_customer_v_l)
    val cbPrivacyText: TextView = root.findViewById(R.id.cb_privacy_text)
    val txtOrderHeader: TextView = root.findViewById(R.id.txt_order_header)
    val txtDateHeader: TextView = root.findViewById(R.id.txt_date_header)
    val txtTotalHeader: TextView = root.findViewById(R.id.txt_total_header)
    val txtOrderNoHeader: TextView = root.findViewById(R.id.txt_order_no_header)
    val txtStatusHeader: TextView = root.findViewById(R.id.txt_status_header)
    val txtMyAddressLabel: TextView = root.findViewById(R.id.txt_my_address_label)
    val txtDeleteAccount: TextView = root.findViewById(R.id.txt_delete_account)
    val txtMembership: TextView = root.findViewById(R.id.txt_membership)
    val txtRewards: TextView = root.findViewById(R.id.txt_rewards)
    val txtUserName: TextView = root.findViewById(R.id.txt_user_name)
    val txtMobileNo: TextView = root.findViewById(R.id.txt_mobile_no)
    val txtPhoneNumber: TextView = root.findViewById(R.id.txt_phone_number)
    val txtAddress: TextView = root.findViewById(R.id.txt_address)
    val txtAddress2: TextView = root.findViewById(R.id.txt_address2)
    val txtMyAddressName: TextView = root.findViewById(R.id.txt_my_address_name)
    val txtCity: TextView = root.findViewById(R.id.txt_city)
    val txtState: TextView = root.findViewById(R.id.txt_state)
    val txtCountry: TextView = root.findViewById(R.id.txt_country)
    val txtAddressPhone: TextView = root.findViewById(R.id.txt_address_phone)
    val txtPinCode: TextView = root.findViewById(R.id.txt_pin_code)
    val txtCompany: TextView = root.findViewById(R.id.txt_company)
    val txtOrderStatus: TextView = root.findViewById(R.id.txt_order_status)
    val txtOrderNo: TextView = root.findViewById(R.id.txt_order_no)
    val txtOrderDate: TextView = root.findViewById(R.id.txt_order_date)
    val txtOrderTotalPrice: TextView = root.findViewById(R.id.txt_order_total_price)
    val txtEditAddress: TextView = root.findViewById(R.id.txt_edit_address)
    val ivUser: ImageView = root.findViewById(R.id.iv_user)
    /**
     * ivMembershipIcon needs the app's QualaroImageView at this id, while the other images here
     * are plain ImageView.
     */
    val ivMembershipIcon: QualaroImageView = root.findViewById(R.id.iv_membership_icon)
    val ivQRCodeVL: ImageView = root.findViewById(R.id.iv_q_r_code_v_l)
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
    /**
     * A WebView taken from the layout; it shows nothing until a caller loads content into it.
     */
    val wvCompanyInfo: WebView = root.findViewById(R.id.wv_company_info)

    companion object {
        // Without @JvmStatic, Java calls go through MyAccountBinding.Companion.inflate. When
        // attachToParent is true and parent is not null, LayoutInflater returns the parent, so
        // root is the parent and every lookup searches all of it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MyAccountBinding =
            MyAccountBinding(inflater.inflate(R.layout.my_account, parent, attachToParent))
    }
}
