package dd

import com.qualaro.model.Product
import ve.ListItem

/** A product row of a mixed product list. */
class ProductResponse(val product: Product?) : ListItem
