// Stand-in for the map library's ItemizedOverlay: keeps the items that its subclass creates and
// hands a tap on one of them to onTap(index). There is no renderer here, so the tap comes from
// the caller; onTap is public for that reason.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    /**
     * Stored but never drawn; the library draws it for items without their own marker.
     */
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    public boolean onTap(int index) {
        return false;
    }
}
