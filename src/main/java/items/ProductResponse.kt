package items

import com.qualaro.model.Product

/** A product row of a mixed product list. */
class ProductResponse(val product: Product?) : ListItem
