/*
 * A bean holding one name string, nested inside an order.
 */
package com.melsato.xml.v1;

/** An order's item. */
public class ItemType {
    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
