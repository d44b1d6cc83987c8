/*
 * Maps each subscription tier to a display price in dollars and to the store product id used for
 * detail lookups and purchases.
 */
package com.zy.timetoolsgp.enums;

public enum SubType {
    //订阅类型：价格与商品id
    DY_4(4.99f, "dy_4"),
    DY_5(59.99f, "dy_5"),
    DY_6(159.00f, "dy_6"),
    DY_7(13.99f, "dy_7"),
    DY_8(0.99f, "dy_0.99");

    private SubType(float price, String id) {
        this.price = price;
        this.id = id;
    }

    private final float price;
    private final String id;

    public String getId() {
        return id;
    }

    public float getPrice() {
        return price;
    }

}
