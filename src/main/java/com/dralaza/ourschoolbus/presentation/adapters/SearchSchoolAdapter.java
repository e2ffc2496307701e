/*
 * Adapts school search results to rows that show each school's title. The count, item and id
 * lookups are overridden to read the adapter's own list rather than the ArrayAdapter's storage.
 * update replaces that list, treating null as empty, before refreshing. getView inflates
 * search_school_item for new rows and fills in the title.
 */
package com.dralaza.ourschoolbus.presentation.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.models.APISearchSchoolModel;

import java.util.ArrayList;

public class SearchSchoolAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private ArrayList<APISearchSchoolModel> apiSearchSchoolModel;
    private Activity context;

    /**
     * The context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException.
     */
    public SearchSchoolAdapter(Context context) {
        super(context, R.layout.address_item_view);

        this.context = (Activity) context;
        apiSearchSchoolModel = new ArrayList<>();
    }

    public void update(ArrayList<APISearchSchoolModel> apiSearchSchoolModel) {
        this.apiSearchSchoolModel.clear();
        if (apiSearchSchoolModel != null) {
            this.apiSearchSchoolModel.addAll(apiSearchSchoolModel);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apiSearchSchoolModel.size();
    }

    @Override
    public APISearchSchoolModel getItem(int position) {
        return apiSearchSchoolModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the school model's id, converted to long.
        return Long.valueOf(apiSearchSchoolModel.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        APISearchSchoolModel apiSearchSchoolModel = getItem(position);
        // A recycled view is reused as it is. Only a missing view is inflated, and it is inflated
        // without a parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_school_item, null);
        }
        assert apiSearchSchoolModel != null;
        ((TextView) convertView.findViewById(R.id.school_title_text_view)).setText(apiSearchSchoolModel.getTitle());

        return convertView;
    }
}
