/*
 * Backs a list view of buses. update() replaces the adapter's own list with the given buses and
 * notifies observers. getView then writes each bus's title and number into either a recycled row
 * or a newly inflated one. Every row carries a Holder in its view tag, so a recycled view brings
 * its holder back with it.
 */
package com.dralaza.ourschoolbus.presentation.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.models.APIBusModel;

import java.util.ArrayList;

public class BusListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<APIBusModel> busesList;
    private Context context;

    public BusListAdapter(Activity context){
        this.context = context;
        this.busesList = new ArrayList<>();
        this.inflater = context.getLayoutInflater();
    }

    /**
     * A null argument just empties the list. Elements are copied into the adapter's own list, so
     * later changes to the caller's list do not show until the next update.
     */
    public void update(ArrayList<APIBusModel> busesList){
        this.busesList.clear();

        if (busesList != null) {
            this.busesList.addAll(busesList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return busesList.size();
    }

    @Override
    public Object getItem(int position) {
        return busesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids must be decimal strings. Long.parseLong turns "12" into 12 but throws
        // NumberFormatException for null or non-numeric text.
        return Long.parseLong(busesList.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View rowView = convertView;
        Holder holder;
        if (rowView != null) {
            holder = (Holder) rowView.getTag();
        }
        else{
            rowView = inflater.inflate(R.layout.buses_list_item, null, true);
            holder = new Holder();
            rowView.setTag(holder);
        }
        // The holder's views are looked up on every call, for new and recycled rows alike, before
        // the current bus's text is set.
        holder.busTitleTextView = (TextView) rowView.findViewById(R.id.bus_title_item);
        holder.busNumberTextView = (TextView) rowView.findViewById(R.id.bus_number_item);
        holder.busTitleTextView.setText(busesList.get(position).getBusTitle());
        holder.busNumberTextView.setText(busesList.get(position).getBusNumber());
        return rowView;
    }

    private class Holder{
        private TextView busTitleTextView;
        private TextView busNumberTextView;
    }
}
