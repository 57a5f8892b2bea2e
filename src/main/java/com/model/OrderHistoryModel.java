package com.model;

/**
 * One row of the order history: the order number, its status and its date as shown.
 */
public class OrderHistoryModel {
    private String orderId, orderStatus, orderDate;

    public OrderHistoryModel(String orderId, String orderStatus, String orderDate) {
        this.orderId = orderId;
        this.orderStatus = orderStatus;
        this.orderDate = orderDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderDate() {
        return orderDate;
    }
}
