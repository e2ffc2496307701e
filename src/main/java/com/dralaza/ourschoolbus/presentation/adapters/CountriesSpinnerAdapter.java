/*
 * Supplies country names as text rows for an adapter view. updateData copies the given names,
 * treats null as empty and notifies observers. getView binds the name at a position into a row
 * whose ViewHolder is stored under the R.id.view_holder_id tag key.
 */
package com.dralaza.ourschoolbus.presentation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.dralaza.ourschoolbus.R;

import java.util.ArrayList;

public class CountriesSpinnerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> countriesList;

    public CountriesSpinnerAdapter(Context context){
        this.context = context;
        this.countriesList = new ArrayList<>();
    }

    public void updateData(ArrayList<String> countriesList){
        this.countriesList.clear();
        if (countriesList != null) {
            this.countriesList.addAll(countriesList);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countriesList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflation takes its context from DBFlow's FlowManager. Passing parent with
            // attachToRoot false applies the layout's root parameters without adding the row to
            // parent.
            convertView = LayoutInflater.from(FlowManager.getContext())
                    .inflate(R.layout.item_country_name, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.countryName = (TextView) convertView.findViewById(R.id.item_country_name_text_view);
            // A keyed tag is used, which leaves the view's plain tag free for other uses.
            convertView.setTag(R.id.view_holder_id, viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.id.view_holder_id);
        viewHolder.countryName.setText(countriesList.get(position));
        return convertView;
    }

    private class ViewHolder {

        TextView countryName;
    }
}
