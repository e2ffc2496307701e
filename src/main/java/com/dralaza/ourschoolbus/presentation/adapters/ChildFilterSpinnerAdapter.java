/*
 * Feeds a spinner of student filters, where an entry either stands for all students or wraps one
 * student's data. setData copies the given list into the adapter's own list. getItemId and getView
 * branch on isAllStudentItem. That entry gets id -1 and the select_child string, and every other
 * entry gets its student's id and name.
 */
package com.dralaza.ourschoolbus.presentation.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.presentation.model.StudentFilter;

import java.util.ArrayList;
import java.util.List;

public class ChildFilterSpinnerAdapter extends BaseAdapter {

    private List<StudentFilter> data = new ArrayList<>();
    private LayoutInflater inflater;

    public ChildFilterSpinnerAdapter(Activity activity) {
        inflater = activity.getLayoutInflater();
    }

    /**
     * A null list leaves the adapter empty. This method sends no change notification, so callers
     * that need the spinner redrawn must trigger that themselves.
     */
    public void setData(List<StudentFilter> data) {
        this.data.clear();

        if (data != null) {
            this.data.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public StudentFilter getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The all-students entry reports the fixed id -1 without reading getStudentData().
        return data.get(position).isAllStudentItem() ? -1 : data.get(position).getStudentData().getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Holder holder;
        if (rowView != null) {
            holder = (Holder) rowView.getTag();
        } else {
            rowView = inflater.inflate(R.layout.item_setting_spinner, null, true);
            holder = new Holder();
            // The text view is looked up once, when a row is inflated; recycled rows reuse it from
            // the tag.
            holder.textView = (TextView) rowView.findViewById(R.id.item_setting_spinner_text_view);
            rowView.setTag(holder);
        }

        StudentFilter filterItem = getItem(position);
        if (filterItem.isAllStudentItem()) {
            holder.textView.setText(rowView.getContext().getString(R.string.select_child));
        } else {
            holder.textView.setText(filterItem.getStudentData().getName());
        }
        return rowView;
    }

    private class Holder {
        private TextView textView;
    }
}
