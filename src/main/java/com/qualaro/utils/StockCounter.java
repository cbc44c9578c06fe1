package com.qualaro.utils;

/**
 * How many products of the product list parsed last are out of stock.
 */
public class StockCounter {
    public static int outOfStockCount = 0;
}
