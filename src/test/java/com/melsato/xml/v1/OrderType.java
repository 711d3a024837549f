/*
 * Root bean of the order element. JAXB maps its fields directly, not its getters, so the extra
 * list needs no setter and is filled through the list getExtra returns. A new order starts with an
 * empty extra list, no item, and a quantity of 0.
 */
package com.melsato.xml.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** An order, in the shape of classes generated from a schema. */
@XmlRootElement(name = "order")
@XmlAccessorType(XmlAccessType.FIELD)
public class OrderType {
    private String id;
    private int qty;
    private ItemType item;
    private List<ExtraType> extra = new ArrayList<ExtraType>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getQty() { return qty; }
    public void setQty(int qty) { this.qty = qty; }
    public ItemType getItem() { return item; }
    public void setItem(ItemType item) { this.item = item; }
    public List<ExtraType> getExtra() { return extra; }
}
