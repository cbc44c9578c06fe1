package app.viewmodel

import android.content.Context
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import items.DisplayableItem
import okhttp3.ResponseBody

// The callbacks HomePageViewModel hands to its repository's calls, and the data source of its paged list.

internal fun postsErrorCallback(errorBlock: (Throwable) -> Unit): (Throwable) -> Unit = errorBlock

internal fun postsSuccessCallback(successBlock: (ResponseBody) -> Unit): (ResponseBody) -> Unit = successBlock

internal fun pagedPostsErrorCallback(errorBlock: (Throwable) -> Unit): (Throwable) -> Unit = errorBlock

internal fun pagedPostsSuccessCallback(successBlock: (ResponseBody) -> Unit): (ResponseBody) -> Unit = successBlock

/**
 * The home list's pages over the items already parsed: the first page holds the first items, each
 * later page the next ones. onProgressBarConfig(loading, more) tells whether a page is being handed
 * out and whether more are left; past the last item "more" is what the back end said (hasNextPage).
 */
internal fun postsDataSourceFactory(
    context: Context,
    viewModel: HomePageViewModel,
    displayableItems: List<DisplayableItem>,
    pageHandle: String?,
    hasNextPage: Boolean,
    onProgressBarConfig: (Boolean, Boolean) -> Unit
): DataSource.Factory<Int, DisplayableItem> = object : DataSource.Factory<Int, DisplayableItem>() {
    override fun create(): DataSource<Int, DisplayableItem> = object : PageKeyedDataSource<Int, DisplayableItem>() {
        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, DisplayableItem>) {
            val end = minOf(params.requestedLoadSize, displayableItems.size)
            onProgressBarConfig(false, end < displayableItems.size || hasNextPage)
            callback.onResult(displayableItems.subList(0, end), null, if (end < displayableItems.size) end else null)
        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, DisplayableItem>) {
            onProgressBarConfig(true, true)
            val end = minOf(params.key + params.requestedLoadSize, displayableItems.size)
            onProgressBarConfig(false, end < displayableItems.size || hasNextPage)
            callback.onResult(displayableItems.subList(params.key, end), if (end < displayableItems.size) end else null)
        }

        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, DisplayableItem>) {
            callback.onResult(emptyList(), null)
        }
    }
}
