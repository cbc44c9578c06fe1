/*
 * Backs the home screen: it restores a customer session from saved credentials, fetches home
 * posts, and loads the store data together with its translations. loadStoreData starts three
 * coroutines at once. One of them hands the store response to the caller's callbacks on the main
 * thread. The other two each fill one slot of translationParts, and the merged texts reach
 * LanguageUtils and getTranslations observers only after both slots are filled. Paging is set up
 * separately: initPagedList must run before postsLiveData is read, because that lateinit property
 * stays unset until then.
 */
package app.viewmodel

import app.account.ShopifyAuth
import android.content.Context
import android.text.format.DateUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.qualaro.model.AppConfig.accessTokenLoginEnabled
import com.qualaro.model.AppConfig.homePageV2Enabled
import com.qualaro.model.AppConfig.homePaginationEnabled
import com.qualaro.model.AppConfig.newAddonObject
import com.qualaro.model.AppConstants.EMPTY_STRING
import com.qualaro.model.AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.ViewUtils
import items.DisplayableItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONObject
import prefs.PrefStore
import repository.HomeRepository

class HomePageViewModel(private val repository: HomeRepository) : ViewModel() {

    lateinit var postsLiveData: LiveData<PagedList<DisplayableItem>>
        private set
    private var refreshing: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()

    /**
     * Starts at 1, the same number fetchPosts requests as the first page in paged mode.
     */
    var page: Int = 1
    var loading = MutableLiveData(false)
        private set

    /**
     * Restores a session and reports through the two callbacks. When the soft restriction flag is
     * set, it returns before either callback runs. With access-token login on, the saved token is
     * renewed or reused. Otherwise the saved email and password are sent. An exception thrown
     * while reading settings or starting a call is reported and becomes "login error".
     */
    fun autoLogin(
        onAutoLoginSuccess: () -> Unit,
        onAutoLoginFailure: (String) -> Unit
    ) {
        try {
            if (newAddonObject.restrictShopifySdkCall.android.softRestriction) return
            var email: String
            var password: String
            // Credentials in DataStore take priority. PrefStore is read only when DataStore holds
            // no email, and then both values come from PrefStore.
            if (DataStore.getValue("USER EMAIL", "").toString().isNotEmpty()) {
                email = DataStore.getValue("USER EMAIL", "").toString()
                password = DataStore.getValue("USER PASSWORD", "").toString()
            } else {
                email = PrefStore.fetchValue("CustomerEmailPrefs")
                password = PrefStore.fetchValue("CustomerPassword")
            }
            if (accessTokenLoginEnabled) {
                val accessToken: String =
                    DataStore.getValue("USER ACCESS TOKEN", EMPTY_STRING).toString()
                // The default 0L is the epoch, so a token that was never renewed counts as not
                // renewed today and takes the renewal path.
                val lastRetryTokenTime: Long = DataStore.getValue("LAST RETRY TOKEN TIME", 0L) as Long

                if (accessToken.isNotEmpty()) {
                    //renew the token if it was not refreshed today
                    if (!DateUtils.isToday(lastRetryTokenTime)) {
                        // Example: the last renewal was stamped yesterday and it is now morning,
                        // so isToday is false and the token is exchanged. The new token and the
                        // current time are saved before success is reported, so a later call today
                        // takes the loginWithAccessToken path.
                        ShopifyAuth.renewAccessToken(
                            accessToken,
                            onSuccess = { response ->
                                DataStore.setValue(
                                    "USER ACCESS TOKEN",
                                    response.customerAccessToken.accessToken
                                )
                                DataStore.setValue(
                                    "LAST RETRY TOKEN TIME",
                                    System.currentTimeMillis()
                                )
                                onAutoLoginSuccess.invoke()
                            },
                            onFailure = { e: Throwable ->
                                onAutoLoginFailure.invoke("$e")
                            }
                        )

                    } else {
                        ShopifyAuth.loginWithAccessToken(
                            accessToken,
                            onSuccess = { _ ->
                                onAutoLoginSuccess.invoke()
                            },
                            onFailure = { e: Throwable ->
                                onAutoLoginFailure.invoke("$e")
                            }
                        )
                    }
                } else {
                    onAutoLoginFailure.invoke("No access token")
                }
            } else {
                // Both values must be non-empty; a saved email with an empty password is treated
                // as no saved login.
                if (email.isNotEmpty() && password.isNotEmpty()) {
                    if (SHOPIFY_STOREFRONT_ACCESSTOKEN.isNullOrEmpty()) {
                        onAutoLoginFailure.invoke("Invalid Access token")
                    } else {
                        // On success the autoLoginWithEmailRetry entry is removed from DataStore
                        // before the caller is told.
                        ShopifyAuth.loginWithEmail(
                            email,
                            password,
                            onSuccess = { _ ->
                                DataStore.removeValue("autoLoginWithEmailRetry")
                                onAutoLoginSuccess.invoke()
                            },
                            onFailure = { error: Throwable ->
                                onAutoLoginFailure.invoke(error.toString())
                            }
                        )
                    }
                } else {
                    onAutoLoginFailure.invoke("no saved login")
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
            onAutoLoginFailure.invoke("login error")
        }
    }

    /**
     * The paged endpoint is used only when both feature flags are on; with either flag off, the
     * unpaged one is used. The error callback is passed to subscribe before the success one.
     * Without a network, errorBlock runs at once on the caller's thread and no request is made.
     */
    fun fetchPosts(
        query: String,
        successBlock: (responseBody: ResponseBody) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            if (homePageV2Enabled && homePaginationEnabled) {
                //paged home: request the first page
                repository.fetchPagedPosts(query, 1)
                    .subscribe(pagedPostsErrorCallback(errorBlock), pagedPostsSuccessCallback(successBlock) )
            } else {
                repository.fetchPosts(query)
                    .subscribe(postsErrorCallback(errorBlock), postsSuccessCallback(successBlock))
            }
        } else {
            errorBlock.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * Logs in with the token from ViewUtils.getMultiPassAccessToken. On success it saves the
     * email, password, access token and the current time, so a later autoLogin finds the session
     * in DataStore and skips renewal on the same day. It also resets the multipass retry count to
     * 0.
     */
    fun loginWithMultiPass(
        onAutoLoginSuccess: () -> Unit,
        onAutoLoginFailure: (String) -> Unit
    ) {
        try {
            if (newAddonObject.restrictShopifySdkCall.android.softRestriction) return

            if (SHOPIFY_STOREFRONT_ACCESSTOKEN.isNullOrEmpty()) {
                onAutoLoginFailure.invoke("Invalid Access token")
            } else {
                ShopifyAuth.loginWithMultipass(
                    ViewUtils.getMultiPassAccessToken(),
                    onSuccess = { response ->
                        DataStore.setValue("USER EMAIL", response.email)
                        DataStore.setValue("USER PASSWORD", response.password)
                        DataStore.setValue("USER ACCESS TOKEN", response.accessToken)
                        DataStore.setValue("LAST RETRY TOKEN TIME", System.currentTimeMillis())
                        DataStore.setValue("autoMultiPassRetry", 0)
                        onAutoLoginSuccess.invoke()
                    },
                    onAutoLoginFailure = { error ->
                        onAutoLoginFailure.invoke(error.toString())
                    }
                )
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
            onAutoLoginFailure.invoke("login error")
        }
    }

    /*
    * Runs the home page API calls in parallel on the IO dispatcher
    * */
    fun loadStoreData(
        query: String,
        isLaunchType: String,
        campaignId: String,
        successBlock: (responseBody: ResponseBody) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // The three calls start together on IO threads, and awaitAll keeps the outer coroutine
            // alive until all three finish. parallelCallB and the translation fetches catch their
            // own request failures, so one failing request does not cancel the others.
            CoroutineScope(Dispatchers.IO).launch {
                listOf(
                    async { parallelCallA() },
                    async {
                        parallelCallB(
                            query,
                            isLaunchType,
                            campaignId,
                            errorBlock,
                            successBlock
                        )
                    },
                    async { parallelCallC(query) }
                ).awaitAll()
            }
        } else {
            errorBlock.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * The view model itself is handed to the data source factory along with the first page's
     * items, the page handle and the hasNextPage flag.
     */
    private fun createPagedListBuilder(
        context: Context,
        pageHandle: String?,
        hasNextPage: Boolean,
        config: PagedList.Config,
        displayableItems: List<DisplayableItem>,
        onProgressBarConfig: (Boolean, Boolean) -> Unit
    ): LivePagedListBuilder<Int, DisplayableItem> {

        val dataSourceFactory =
            postsDataSourceFactory(context, this, displayableItems, pageHandle, hasNextPage, onProgressBarConfig)

        return LivePagedListBuilder(dataSourceFactory, config)
    }

    fun initPagedList(
        context: Context,
        displayableItem: List<DisplayableItem>,
        pageHandle: String,
        hasNextPage: Boolean,
        onProgressBarConfig: (Boolean, Boolean) -> Unit
    ) {

        // Pages hold 10 items, and the next load starts when the list is within 2 items of its
        // end. With no placeholders, the list holds only items that have loaded.
        val config = PagedList.Config.Builder()
            .setPageSize(10)
            .setPrefetchDistance(2)
            .setEnablePlaceholders(false)
            .build()

        postsLiveData = createPagedListBuilder(
            context, pageHandle, hasNextPage, config, displayableItem, onProgressBarConfig
        ).build()
    }

    // The store's texts: the platform's shared ones (parallelCallA) under the store's own
    // (parallelCallC), published once both have answered; a failed part counts as no texts.
    private val translationsData = MutableLiveData<JSONObject>()
    /**
     * Slot 0 holds the shared texts from parallelCallA and slot 1 the store texts from
     * parallelCallC. A null slot means that part has not answered yet.
     */
    private val translationParts = arrayOfNulls<JSONObject>(2)

    fun getTranslations(): LiveData<JSONObject> = translationsData

    private suspend fun parallelCallA() {
        addTranslations(0, fetchTexts(repository.fetchCommonTranslations(selectedLanguage())))
    }

    private suspend fun parallelCallB(
        query: String,
        isLaunchType: String,
        campaignId: String,
        errorBlock: (Throwable) -> Unit,
        successBlock: (responseBody: ResponseBody) -> Unit
    ) {
        // runCatching turns a failed request into a failure result, so the error reaches
        // errorBlock instead of escaping the coroutine.
        val result = runCatching { repository.fetchStoreData(query, isLaunchType, campaignId).await() }
        withContext(Dispatchers.Main) { result.fold(successBlock, errorBlock) }
    }

    private suspend fun parallelCallC(query: String) {
        addTranslations(1, fetchTexts(repository.fetchStoreTranslations(query, selectedLanguage())))
    }

    private fun selectedLanguage(): String = DataStore.getValue("selected_language", EMPTY_STRING).toString()

    /**
     * A failed request, an unreadable body, a parse error, or a body without a "data" object all
     * give an empty JSONObject. The slot is still filled, so the merge is not held up.
     */
    private suspend fun fetchTexts(call: helpers.ApiCall<ResponseBody>): JSONObject =
        runCatching { JSONObject(call.await().string()).optJSONObject("data") }.getOrNull() ?: JSONObject()

    /**
     * Synchronized because parallelCallA and parallelCallC run on different IO threads and may
     * finish at the same moment.
     */
    private fun addTranslations(part: Int, texts: JSONObject) {
        synchronized(translationParts) {
            translationParts[part] = texts
            // The first part to arrive stops here; the second part does the merge.
            if (translationParts.any { it == null }) return
            val merged = JSONObject()
            // Slot 0 is copied before slot 1, so a key present in both keeps the store's value.
            // For example, common {"cart":"Cart"} and store {"cart":"Bag"} merge to "Bag".
            for (p in translationParts) for (key in p!!.keys()) merged.put(key, p.get(key))
            // Clearing the slots makes the next loadStoreData start a fresh pair instead of
            // merging with this load's parts.
            translationParts.fill(null)
            LanguageUtils.setTranslations(merged)
            // postValue, not setValue, because this runs on an IO thread.
            translationsData.postValue(merged)
        }
    }
}
