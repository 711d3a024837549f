/*
 * Gives JAXB, through @XmlRegistry, one factory method for each of the package's three bean
 * classes.
 */
package com.melsato.xml.v1;

import javax.xml.bind.annotation.XmlRegistry;

/** The factory of the package's classes. */
@XmlRegistry
public class ObjectFactory {
    public OrderType createOrder() { return new OrderType(); }
    public ItemType createItem() { return new ItemType(); }
    public ExtraType createExtra() { return new ExtraType(); }
}
