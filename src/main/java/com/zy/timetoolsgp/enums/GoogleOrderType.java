/*
 * Classifies a store order as either a subscription or a consumable purchase.
 */
package com.zy.timetoolsgp.enums;

public enum GoogleOrderType {
    SUB, CONSUME;

    public boolean isSub() {
        return this == SUB;
    }

    public boolean isConsume() {
        return this == CONSUME;
    }

}
