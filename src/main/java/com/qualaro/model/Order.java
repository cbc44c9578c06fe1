package com.qualaro.model;

/**
 * The order the customer is placing.
 */
public class Order {
}
