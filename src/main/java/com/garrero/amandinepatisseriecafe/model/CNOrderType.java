/*
 * The two ways an order reaches the customer; the type decides which opening hours apply.
 */
package com.garrero.amandinepatisseriecafe.model;

public enum CNOrderType {
    PICK_UP, DELIVERY
}
