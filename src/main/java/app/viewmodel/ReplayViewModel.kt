/*
 * Loads replay collections and live-video data through ReplayRepository. It also computes where a
 * marker view should sit above a DefaultTimeBar for a given progress. The two request methods fold
 * repository results into callbacks and pass thrown exceptions to the error callback.
 * calculateSeekPosition only reads view geometry and returns a left coordinate in pixels.
 */
package app.viewmodel

import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.qualaro.robin.kotlin.appInstance

import replay.ReplayCollectionResponse
import replay.ReplayLiveVideoResponse

import repositories.ReplayRepository

import util.ScreenUtils

class ReplayViewModel(private val repository: ReplayRepository) : ViewModel() {

     val messageLiveData = MutableLiveData<String>()

     fun requestReplayCollection(
         category: String,
         startTime: String,
         videoId: String,
         onReplayCollectionSuccess: (ReplayCollectionResponse) -> Unit,
         errorBlock: (Throwable) -> Unit
     ) {
         try {
             if (appInstance.isNetworkAvailable()) {
                 repository.getReplayCollection(category, startTime, videoId).fold(
                     { errorBlock(it) }, { onReplayCollectionSuccess(it) }
                 )
             }
             else
                 errorBlock(Throwable("NO INTERNET CONNECTION"))
         }catch (e:Exception){
             errorBlock(e)
             e.printStackTrace()
         }
    }

    fun requestReplayLiveVideo(videoId: String, onReplayLiveVideoSuccess: (ReplayLiveVideoResponse) -> Unit, errorBlock: (Throwable) -> Unit) {
        try {
            // Offline, no callback runs. requestReplayCollection instead reports "NO INTERNET
            // CONNECTION".
            if (appInstance.isNetworkAvailable()) {
                repository.getReplayLiveVideo(videoId).fold({ errorBlock(it) }, { onReplayLiveVideoSuccess(it) })
            }
        }catch (e:Exception){
            errorBlock(e)
            e.printStackTrace()
        }
    }

    /**
     * The view's parent must be a ViewGroup and its layoutParams must be MarginLayoutParams, or
     * the casts throw ClassCastException. A max of 0 returns 0 before any division.
     */
    fun calculateSeekPosition(view: View, exoPlayer: DefaultTimeBar, progress: Int, max: Int): Int {

        return if (max == 0) {
            0
        } else {
            val view1 = view.parent as ViewGroup
            val params = view.layoutParams as ViewGroup.MarginLayoutParams

            var left = view.left
            // This is the right limit inside the parent's right padding and the view's own right
            // margin.
            val rtLimit = view1.width - view1.paddingRight - params.rightMargin
            // The padding insets the track so the centre runs from left+padding to right-padding.
            // For example, bar left 0, right 1000 and padding 20 give availWidth 960. Then
            // progress 50 of max 100 gives gap 480 and centre 500, so a 100-wide view gets newLeft
            // 450 and newRight 550.
            val padding = ScreenUtils.dpToPx(16) / 2
            val availWidth = exoPlayer.right - padding - (exoPlayer.left + padding)
            val gap = availWidth * (progress / max.toFloat())
            val newCenterX = exoPlayer.left + padding + gap
            val newLeft = newCenterX - (view.width / 2f)
            val newRight = newLeft + view.width

            // With current left 300 and rtLimit 1000, the example moves left to 450. A target to
            // the left of the current position keeps the old left. A target whose right edge
            // passes rtLimit is pinned there, which gives left 900 for that view.
            if (newLeft >= left && newRight <= rtLimit) {
                left = newLeft.toInt()
            } else if (newLeft < left) {
                // keep the current left position
            } else {
                left = rtLimit - view.width
            }
            left
        }
    }
}
