package com.qualaro.model

/** A cart line is a product with its chosen variant and quantity. */
typealias CartItem = Product
