/*
 * Supplies a spinner with integer distances. setData copies the given list into the adapter's own
 * list and refreshes the spinner. getItem and getItemId both return the stored distance, and
 * getView renders it through a formatted string resource. Because the id equals the value, two
 * equal distances share one id.
 */
package com.dralaza.ourschoolbus.presentation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The notify distances, in metres, of the settings spinner. An item's id is its distance, which
 * SettingsFragment matches against the stored one.
 */
public class SettingsSpinnerAdapter extends BaseAdapter {

    /**
     * Owned list, filled only by copying in setData, so later changes to the caller's list do not
     * reach the spinner.
     */
    private List<Integer> data = new ArrayList<>();
    private LayoutInflater inflater;

    public SettingsSpinnerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<Integer> distances) {
        data.clear();
        data.addAll(distances);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Integer getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The Integer widens to long, so a distance of 500 gives id 500.
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given. Otherwise it inflates without attaching, since the
        // spinner adds the row itself.
        View rowView = convertView != null ? convertView : inflater.inflate(R.layout.item_setting_spinner, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.item_setting_spinner_text_view);
        textView.setText(rowView.getContext().getString(R.string.settings_distance_item_text, getItem(position)));
        return rowView;
    }
}
