/*
 * Builds list rows for a mix of station entries and divider entries. A divider gets a plain text
 * row. A station gets a row with its name and logo, and the row's ViewHolder is reused through the
 * row's tag when the list recycles views. Each logo starts as the loading image and is swapped in
 * later by the AtlasCache callback, and only if the row still shows the same station.
 * setProperties has to run before rows are built, or their logos get no click listener and no
 * image.
 */
package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.axhive.cache.atlas.AtlasCache;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.MultistationItem;

import java.util.List;

/**
 * Rows of stations (logo and name) with divider rows between stations and podcasts. A row's
 * tag, and its logo's, is its ViewHolder; a tap on the logo runs the given click listener.
 */
public class StationListAdapter extends ArrayAdapter<MultistationItem> {

    /**
     * The tapped logo's tag is the holder of the row it shows right now, so a click listener can
     * read that station's id and isNotAvailable from the view it receives.
     */
    public static class ViewHolder {
        public String id;
        public boolean isNotAvailable;
        TextView name;
        ImageView logo;
    }

    private final List<MultistationItem> items;
    private final int layoutRes;
    /**
     * A main-looper handler that is passed to AtlasCache with each logo callback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View.OnClickListener onClick;
    private AtlasCache atlasCache;

    public StationListAdapter(Context context, int layoutRes, List<MultistationItem> items) {
        super(context, layoutRes, items);
        // This is the same list object that ArrayAdapter holds, so removals made directly through
        // removeItem show up in getItem and getCount.
        this.items = items;
        this.layoutRes = layoutRes;
    }

    /** favoritesEnabled: this build keeps no favourite stations, so it changes nothing. */
    public void setProperties(Activity activity, View.OnClickListener onClick, AtlasCache atlasCache, boolean favoritesEnabled) {
        this.onClick = onClick;
        this.atlasCache = atlasCache;
    }

    public List<MultistationItem> getItems() {
        return items;
    }

    /**
     * Removes the entry from the shared list and then redraws; List.remove throws when position is
     * out of range.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two row kinds, 0 for stations and 1 for dividers, matching getItemViewType, so a
        // recycled convertView always has the layout of the item's own kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isDivider() ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Divider rows can't be selected or tapped.
        return !getItem(position).isDivider();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MultistationItem item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (item.isDivider()) {
            // The convertView here can only come from another type-1 row, so it already has the
            // divider layout and its text view.
            View row = convertView != null ? convertView : inflater.inflate(R.layout.multistation_list_item, parent, false);
            ((TextView) row.findViewById(R.id.multistation_item_text)).setText(item.getText1());
            return row;
        }
        View row = convertView;
        final ViewHolder holder;
        if (row == null) {
            row = inflater.inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.name = row.findViewById(R.id.select_station_name);
            holder.logo = row.findViewById(R.id.select_station_logo);
            // The listener is attached only when a row is first inflated, so a listener set later
            // through setProperties doesn't reach rows that were already built.
            holder.logo.setOnClickListener(onClick);
            holder.logo.setTag(holder);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        final String id = item.getStationId();
        // Records which station this row now shows. The load callback compares against it because
        // a recycled row may show another station by the time the image arrives.
        holder.id = id;
        holder.isNotAvailable = item.isNotAvailable();
        holder.name.setText(item.getDisplayStationName());
        // Half opacity marks an unavailable station; setting 1 otherwise stops a recycled row from
        // keeping the faded look.
        row.setAlpha(item.isNotAvailable() ? 0.5f : 1f);
        // Reset to the loading image first, so a recycled row doesn't keep showing the previous
        // station's logo while the new one loads.
        holder.logo.setImageResource(R.drawable.loading);
        if (item.getLogoUrl() != null && atlasCache != null) {
            // Width and height both take the layout height, e.g. a logo laid out 96 px high asks
            // for 96x96, so the layout has to give the logo a fixed pixel height.
            int size = holder.logo.getLayoutParams().height;
            atlasCache.loadOrGetDrawable(item.getLogoUrl(), null, null, size, size, true, null, (drawable, data) -> {
                if (drawable != null && java.util.Objects.equals(id, holder.id)) {
                    holder.logo.setImageDrawable(drawable);
                }
            }, handler);
        }
        return row;
    }
}
