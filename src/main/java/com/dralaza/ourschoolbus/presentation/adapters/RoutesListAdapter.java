/*
 * Adapts a list of routes to ListView rows that show each route's title. update copies the new
 * data into the adapter's own list, with null clearing it, and then refreshes. getView reuses rows
 * through a Holder stored in the view tag and sets only the title text.
 */
package com.dralaza.ourschoolbus.presentation.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.models.APIRouteListModel;

import java.util.ArrayList;

public class RoutesListAdapter extends BaseAdapter {
    private ArrayList<APIRouteListModel> routesList;
    private LayoutInflater inflater;

    public RoutesListAdapter(Activity context) {
        routesList = new ArrayList<>();
        inflater = context.getLayoutInflater();
    }

    public void update(ArrayList<APIRouteListModel> routesList) {
        this.routesList.clear();
        if (routesList != null) {
            this.routesList.addAll(routesList);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return routesList.size();
    }

    @Override
    public Object getItem(int position) {
        return routesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Route ids are strings parsed to long, so "42" gives 42, and a non-numeric id throws
        // NumberFormatException.
        return Long.parseLong(routesList.get(position).getId());
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View rowView = convertView;
        Holder holder;
        // A reused row carries its Holder in its tag. A new row is inflated without a parent and
        // tagged with a new Holder.
        if (rowView != null) {
            holder = (Holder) rowView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.routes_list_item, null, true);
            holder = new Holder();
            convertView.setTag(holder);
        }

        holder.routeTitleTextView = convertView.findViewById(R.id.route_title_item);

        holder.routeTitleTextView.setText(routesList.get(position).getTitle());

        return convertView;
    }

    private class Holder {
        private TextView routeTitleTextView;
    }
}
