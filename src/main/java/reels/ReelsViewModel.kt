/*
 * Keeps paging fields and a reel list, and loads one page of reels through a repository that wraps
 * a lazily made API call; fetchReels checks connectivity first and, when offline, passes an error
 * to onErrorReturn without making a request.
 */
package reels

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.appInstance
import com.qualaro.robin.kotlin.data.model.response.ReelsResponse
import com.qualaro.robin.kotlin.data.network.ReelsApiCall
import repository.ReelsRepository

class ReelsViewModel : ViewModel() {

    var total = 0
    var page = 1
    var query = ""
    var loading = true
    val reels = mutableListOf<ReelsResponse.ReelsData.Reel>()

    private val apiCallLazy: Lazy<ReelsApiCall> = lazy(ReelsApiCallInitializer)
    private val apiCall: ReelsApiCall
        get() = apiCallLazy.value

    /**
     * Reading apiCall here forces the lazy value while the view model is being constructed.
     */
    private val repository: ReelsRepository = ReelsRepository.factory.getInstance(apiCall) as ReelsRepository

    fun fetchReels(onReelsSuccess: (ReelsResponse) -> Unit, onErrorReturn: ((Throwable) -> Unit)) {
        if (appInstance.isInternetAvailable())
            // Sends the current page and query; this method leaves both unchanged.
            repository.fetchReelsPage(page, query)
                .subscribe(ErrorConsumer(onErrorReturn), SuccessConsumer(onReelsSuccess))
        else onErrorReturn(Throwable("NO INTERNET CONNECTION"))
    }
}
