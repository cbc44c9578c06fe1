package app.taltavia

import androidx.recyclerview.widget.DiffUtil
import com.qualaro.model.Product

/** Compares a grid's old and new products: the same product by id, the same card by what it shows. */
class ProductDiffCallback(private val oldList: List<Product>, private val newList: List<Product>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].productID == newList[newItemPosition].productID

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return old.name == new.name && old.imageUrl == new.imageUrl && old.sellingPrice == new.sellingPrice &&
            old.retailPrice == new.retailPrice && old.quantity == new.quantity
    }
}
