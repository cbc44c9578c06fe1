package com.qualaro.robin.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.helpers.AppUtils
import app.product.ApiCallback
import app.product.ApiClient
import app.product.ProductParser
import app.taltavia.TaltaViaAdapter
import app.viewmodel.HomePageViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.DynamicWidget
import com.qualaro.model.NavigationTarget
import com.qualaro.model.Product
import com.qualaro.model.UserSession
import com.qualaro.model.WidgetConfig
import com.qualaro.robin.R
import com.qualaro.robin.activity.RewardsActivity
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.ui.login.fragment.LoginFragmentKt
import com.qualaro.robin.kotlin.ui.login.fragment.OtpFragment
import com.qualaro.robin.kotlin.ui.myaccount.fragment.MyAccountFragmentKt
import com.qualaro.utils.EventTracker
import com.qualaro.widget.gridview.VariantPopup
import factory.HomePageViewModelFactory
import org.json.JSONArray
import org.json.JSONObject

/** The home page of the store. */
class MainFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.home_page, container, false)
        view.findViewById<TextView>(R.id.message).text = getString(R.string.welcome_message, AppConstants.APP_NAME)
        showProducts(view.findViewById(R.id.home_products))
        showCollectionEntry(view.findViewById(R.id.home_collection), view.findViewById(R.id.home_live_video))
        return withBottomBar(inflater, container, view)
    }

    // ---- The bottom bar: Home, the account tab (the login page signed out, My Account signed in) and, with a rewards
    // integration, the rewards tab (the login page signed out, the rewards screen signed in) ----
    // The members may be called from a sign-in's background callback, so each runs on the main thread.
    private var currentTab = AppConstants.BOTTOM_BAR_HOME
    private val main = Handler(Looper.getMainLooper())
    private val tabItems = mapOf(AppConstants.BOTTOM_BAR_HOME to R.id.tab_home, AppConstants.BOTTOM_BAR_MY_ACCOUNT to R.id.tab_account,
        AppConstants.BOTTOM_BAR_REWARDS to R.id.tab_rewards)

    private fun withBottomBar(inflater: LayoutInflater, container: ViewGroup?, home: View): View {
        val tabs = inflater.inflate(R.layout.main_tabs, container, false)
        tabs.findViewById<FrameLayout>(R.id.main_home).addView(home)
        val bar = tabs.findViewById<BottomNavigationView>(R.id.bottom_bar)
        bar.menu.findItem(R.id.tab_rewards).isVisible = AppConfig.flitsEnabled || AppConfig.rewardifyFlagEnabled
        bar.setOnItemSelectedListener { item ->
            val tab = tabItems.entries.first { it.value == item.itemId }.key
            showTab(tab)
            currentTab == tab
        }
        return tabs
    }

    /** Switches to the named tab (Home, the account tab or the rewards tab; there is no other). */
    fun openTab(tab: String, value: String, refresh: Boolean, data: Any?, context: Context?) {
        if (tab in tabItems) main.post { showTab(tab) }
    }

    /** Shows the current tab again, for the customer as now signed in or out. */
    fun refreshTab() {
        main.post { showTab(currentTab) }
    }

    /** Home comes back (from a sign-in or a registration on another screen): the tab shows the customer as now signed in or out. */
    override fun onResume() {
        super.onResume()
        refreshTab()
    }

    fun openLoginPage(context: Context?) {
        main.post { showTab(AppConstants.BOTTOM_BAR_MY_ACCOUNT) }
    }

    fun openMyAccount(context: Context?) {
        main.post { showTab(AppConstants.BOTTOM_BAR_MY_ACCOUNT) }
    }

    private fun showTab(tab: String) {
        val root = view ?: return
        if (tab == AppConstants.BOTTOM_BAR_REWARDS && UserSession.getCurrentUser() != null) {
            // The rewards screen opens over Home, which goes back to its home tab.
            startActivity(Intent(requireContext(), RewardsActivity::class.java))
            return showTab(AppConstants.BOTTOM_BAR_HOME)
        }
        currentTab = tab
        val account = tab != AppConstants.BOTTOM_BAR_HOME
        root.findViewById<View>(R.id.main_home).visibility = if (account) View.GONE else View.VISIBLE
        root.findViewById<View>(R.id.main_account).visibility = if (account) View.VISIBLE else View.GONE
        root.findViewById<BottomNavigationView>(R.id.bottom_bar).menu.findItem(tabItems.getValue(tab)).isChecked = true
        val shown = childFragmentManager.findFragmentById(R.id.main_account)
        // A page hidden with its tab takes its menu (My Account's logout) off the action bar.
        shown?.let { childFragmentManager.beginTransaction().apply { if (account) show(it) else hide(it) }.commit() }
        if (UserSession.getCurrentUser() == null) {
            // The login page of the tab: the account tab's and the rewards tab's log in for their own tab.
            if (account && ((shown as? LoginFragmentKt)?.source ?: (shown as? OtpFragment)?.source) != tab) {
                childFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                val login = LoginFragmentKt()
                login.source = tab
                login.mainFragment = this
                childFragmentManager.beginTransaction().replace(R.id.main_account, login).commit()
            }
        } else if (account && shown !is MyAccountFragmentKt) {
            // The login page and the code screen over it go; My Account takes their place.
            childFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            childFragmentManager.beginTransaction()
                .replace(R.id.main_account, MyAccountFragmentKt.newInstance(AppConstants.BOTTOM_BAR_MY_ACCOUNT, this)).commit()
        }
    }

    // ---- The product grid: the storefront's products in two columns.
    private val products = ArrayList<Product>()

    private fun showProducts(grid: RecyclerView) {
        val activity = requireActivity()
        val adapter = TaltaViaAdapter().apply {
            halfWidth = false
            bindWidget(WidgetConfig("product_grid", "grid", null, JSONObject().put("show_plus_minus", true).put("showDiscount", true)),
                activity, "#FFFFFF")
            setOnItemClickListener(object : TaltaViaAdapter.ItemClickListener {
                override fun onItemClick(position: Int) = EventTracker.trackProductOpen(activity, products[position], "Home", "")
            })
            setOnProductClickListener { product, adapter -> VariantPopup.show(activity, product) { adapter.notifyDataSetChanged() } }
            enableVariantSelection(true)
        }
        grid.layoutManager = GridLayoutManager(activity, 2)
        grid.adapter = adapter
        ApiClient.get(AppConstants.STOREFRONT_API_URL + "/products.json", object : ApiCallback<String> {
            override fun onSuccess(response: String) {
                products.clear()
                products.addAll(ProductParser.parseProducts(JSONObject(response)))
                adapter.updateProducts(ArrayList(products))
            }

            override fun onFailure(error: String) = MyApplicationKt.captureMessage(error, false)
        })
    }

    // ---- The post entries: the home posts' first banner that links to a collection, and the first that links to the live video.
    private fun showCollectionEntry(entry: TextView, liveVideoEntry: TextView) {
        val viewModel = ViewModelProvider(this, HomePageViewModelFactory()).get(HomePageViewModel::class.java)
        viewModel.fetchPosts(AppConstants.APP_ID, { body ->
            val posts = JSONObject(body.string()).optJSONArray("data") ?: JSONArray()
            for ((shown, live) in listOf(entry to false, liveVideoEntry to true)) {
                val banner = (0 until posts.length()).map { posts.getJSONObject(it) }
                    .firstOrNull { if (live) it.optString("link") == "/live_video" else it.optString("link").startsWith("/collections/") } ?: continue
                val title = banner.optString("title")
                val target = NavigationTarget().apply {
                    name = title
                    if (live) value = "live_video" else { type = "collection"; value = banner.getString("link").removePrefix("/collections/").trimEnd('/') }
                }
                shown.text = title
                shown.visibility = View.VISIBLE
                shown.setOnClickListener {
                    AppUtils.handleWidgetClick(target, requireContext(), DynamicWidget(banner.optString("type"), banner.optString("type"),
                        JSONObject().put("name", title)), requireActivity(), "Home", true)
                }
            }
        }, { MyApplicationKt.reportException(it, false) })
    }
}
