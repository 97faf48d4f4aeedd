/*
 * Holds one row's title and icon resource id, where a zero icon hides it.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

public class InboxSelectTypeItem {
    public String title;
    public int icon;

    public InboxSelectTypeItem(int icon, String title) {
        this.title = title;
        this.icon = icon;
    }
}
