package reels

import com.qualaro.robin.kotlin.data.model.response.ReelsResponse

/** The success handler of a reels call. */
class SuccessConsumer(private val onSuccess: (ReelsResponse) -> Unit) : (ReelsResponse) -> Unit {
    override fun invoke(response: ReelsResponse) = onSuccess(response)
}
