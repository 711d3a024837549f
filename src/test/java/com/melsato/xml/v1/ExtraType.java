package com.melsato.xml.v1;

/** An extra line of an order. */
public class ExtraType {
    private String note;

    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
}
