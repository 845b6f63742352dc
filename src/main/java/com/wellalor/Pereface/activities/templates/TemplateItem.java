/*
 * Value object for one cell of the template grid, built only through its three factory methods.
 * Each factory sets the type constant, image URI, template JSON and name for a new-photo, user or
 * bundled cell.
 */
package com.wellalor.Pereface.activities.templates;

import android.net.Uri;

import org.json.JSONObject;

public class TemplateItem implements Comparable {
    public static final int tileItem = 1;
    public static final int newPhotoItem = 2;
    public static final int userItem = 3;
    public static final int bundledItem = 4;

    public Uri uri;
    public JSONObject data;
    /**
     * Default type; each factory overwrites it.
     */
    public int type = tileItem;
    public String name;

    /**
     * Sort key; only createBundled sets it, to the bundled entry's index, and other items keep 0.
     */
    private int order = 0;

    private TemplateItem(String name) {
        this.name = name;
    }

    public static TemplateItem createBundled(JSONObject data, Uri uri, int order, String name) {
        TemplateItem item = new TemplateItem(name);
        item.type = bundledItem;
        item.data = data;
        item.uri = uri;
        item.order = order;

        return item;
    }

    public static TemplateItem createNewPhotoItem() {
        TemplateItem item = new TemplateItem("new_photo");
        item.type = newPhotoItem;
        item.data = null;
        item.uri = null;

        return item;
    }

    public static TemplateItem createUserItem(JSONObject data, Uri uri) {
        TemplateItem item = new TemplateItem("user");
        item.type = userItem;
        item.data = data;
        item.uri = uri;

        return item;
    }

    @Override
    public final int compareTo(Object that) {
        // Orders items by subtraction: orders 3 and 7 give -4, so order 3 sorts first. An argument
        // that is not a TemplateItem throws ClassCastException.
        return order - ((TemplateItem) that).order;
    }
}
