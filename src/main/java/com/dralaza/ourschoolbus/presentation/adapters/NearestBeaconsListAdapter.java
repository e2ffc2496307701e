/*
 * Shows scanned beacons in a RecyclerView, nearest first, and reports taps on a row. updateData
 * replaces and sorts the list, then refreshes the view. onCreateViewHolder inflates a row, and
 * ViewHolder caches its four text views. onBindViewHolder fills them from the beacon at that
 * position and wires the row click to the listener given to setOnItemClickListener. The click
 * handler calls that listener without a check, so it has to be set before a row is tapped.
 */
package com.dralaza.ourschoolbus.presentation.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.beacons.BeaconWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

public class NearestBeaconsListAdapter extends RecyclerView.Adapter<NearestBeaconsListAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 until updateData is first called.
     */
    private List<BeaconWrapper> elements = new ArrayList<>();
    private Context context;
    private OnBeaconItemClickListener onItemClickListener;

    public NearestBeaconsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so the sort below reorders that list too.
     * For distances 3.1, 0.8 and 1.5, the rows show 0.8, 1.5, 3.1.
     */
    public void updateData(List<BeaconWrapper> elements) {
        this.elements = elements;
        // nearest beacons first
        Collections.sort(this.elements, (v1, v2) -> Double.compare(v1.distance, v2.distance));
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_nearest_beacon_scan_result, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured here so a later click reports the beacon bound to this row, not whatever is at
        // the position when tapped.
        BeaconWrapper element = elements.get(position);

        // Each label comes from string resources and is joined to its value as "label: value".
        holder.uuid.setText(String.format("%s: %s", context.getString(R.string.uuid), elements.get(position).UUID));
        holder.major.setText(String.format("%s: %s", context.getString(R.string.major), elements.get(position).major));
        holder.minor.setText(String.format("%s: %s", context.getString(R.string.minor), elements.get(position).minor));
        // Uses two decimals in the device locale, so 1.234 shows as 1.23, or as 1,23 where the
        // comma is the decimal mark.
        holder.distance.setText(String.format(Locale.getDefault(), "%.2f", elements.get(position).distance));

        // Set on every bind because a recycled row view would otherwise keep the listener of the
        // beacon it showed before.
        holder.itemView.setOnClickListener(v -> {
            onItemClickListener.onItemClick(element);
        });
    }

    public void setOnItemClickListener(OnBeaconItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    /**
     * Looks up the four text views once per inflated row, so binding does not search the view tree
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView uuid;
        private TextView major;
        private TextView minor;
        private TextView distance;

        ViewHolder(View itemView) {
            super(itemView);
            uuid = itemView.findViewById(R.id.beacon_scan_uuid);
            major = itemView.findViewById(R.id.beacon_scan_major);
            minor = itemView.findViewById(R.id.beacon_scan_minor);
            distance = itemView.findViewById(R.id.beacon_scan_distance);
        }
    }

    /**
     * Copies each wrapper's UUID, major, minor and distance into a new BeaconsModel, keeping the
     * input order.
     */
    private ArrayList<BeaconsModel> beaconConvertToModel(List<BeaconWrapper> beaconWrappers) {
        ArrayList<BeaconsModel> beaconsModels = new ArrayList<>();
        for (BeaconWrapper beaconWrapper : beaconWrappers) {
            beaconsModels.add(new BeaconsModel(beaconWrapper.UUID, beaconWrapper.major, beaconWrapper.minor, beaconWrapper.distance));
        }
        return beaconsModels;
    }

    /**
     * Lombok generates getters, setters, equals, hashCode, toString, and the empty and all-fields
     * constructors.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    class BeaconsModel {
        private String uuid;
        private int major;
        private int minor;
        private double distance;
    }
}
