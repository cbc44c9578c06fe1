package app.qualaro.productgrid

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.qualaro.image.QualaroImageView
import com.qualaro.model.Product

/**
 * The pictures of one product card: the card's picture, or with paging every picture of the
 * product, each imageWidth wide (the card's width when 0) and imageHeight high, or as high as the
 * width times aspectRatio when that is set. A tap on a picture hands the product to onClick.
 */
class ProductImageAdapter(
    imageUrl: String,
    halfWidth: Boolean,
    private val placeholder: Drawable?,
    private val aspectRatio: Double,
    private val imageWidth: Int,
    private val imageHeight: Int,
    paging: Boolean,
    private val product: Product,
    private val onClick: (Product) -> Unit
) : RecyclerView.Adapter<ProductImageAdapter.ImageHolder>() {
    private val urls: List<String> =
        if (paging && product.extraImages.isNotEmpty()) product.extraImages.map { it.url } else listOf(imageUrl)

    class ImageHolder(val image: QualaroImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val image = QualaroImageView(parent.context)
        val width = if (imageWidth > 0) imageWidth else parent.width
        val height = if (aspectRatio > 0 && width > 0) (width * aspectRatio).toInt() else imageHeight
        image.layoutParams = RecyclerView.LayoutParams(if (imageWidth > 0) imageWidth else ViewGroup.LayoutParams.MATCH_PARENT, height)
        return ImageHolder(image)
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        holder.image.setImageDrawable(placeholder)
        if (urls[position].isNotEmpty()) holder.image.loadImage(urls[position], RequestOptions().placeholder(placeholder))
        holder.image.setOnClickListener { onClick(product) }
    }

    override fun getItemCount(): Int = urls.size
}
