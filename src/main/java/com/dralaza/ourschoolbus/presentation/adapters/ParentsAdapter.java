/*
 * Adapts a list of parent users to ListView rows, each showing a name and two buttons whose taps
 * are forwarded with the row position. update copies the new data into the adapter's own list and
 * refreshes. getView reuses row views through a Holder kept in the view tag. Both buttons report
 * to the same OnClickListenerCallBack, which receives the clicked view so it can tell them apart.
 * That callback is called without a check, so it has to be set before a button is tapped.
 */
package com.dralaza.ourschoolbus.presentation.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.models.APIUserModel;

import java.util.ArrayList;

public class ParentsAdapter extends BaseAdapter {
    private static final String TAG = "ParentsAdapter";
    private LayoutInflater inflater;
    private ArrayList<APIUserModel> parentsList;
    private OnClickListenerCallBack onClickListenerCallBack;

    public ParentsAdapter(Activity context) {
        inflater = context.getLayoutInflater();
        parentsList = new ArrayList<>();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the argument list are
     * not seen. A null argument simply leaves the list empty.
     */
    public void update(ArrayList<APIUserModel> parentsList) {
        this.parentsList.clear();
        if (parentsList != null) {
            this.parentsList.addAll(parentsList);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return parentsList.size();
    }

    @Override
    public Object getItem(int position) {
        return parentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the parents' model ids rather than their positions.
        return parentsList.get(position).getId();
    }

    public void setOnClickListenerCallBack(OnClickListenerCallBack onClickListenerCallBack) {
        this.onClickListenerCallBack = onClickListenerCallBack;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View rowView = convertView;
        Holder holder;
        // A reused row carries its Holder in its tag. A new row is inflated with no parent, which
        // is why the lint warning is suppressed, and gets a fresh Holder.
        if (rowView != null) {
            holder = (Holder) rowView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.contact_with_parent_item, null, true);
            holder = new Holder();
            convertView.setTag(holder);
        }

        holder.parentName = convertView.findViewById(R.id.parent_name_text_view);
        holder.callButton = convertView.findViewById(R.id.call_to_parent_button);
        holder.pushButton = convertView.findViewById(R.id.push_to_parent_button);

        holder.parentName.setText(parentsList.get(position).getName());
        // Listeners are set on every call, so a reused row reports its current position.
        holder.callButton.setOnClickListener(v -> onClickListenerCallBack.onClick(v, position));
        holder.pushButton.setOnClickListener(v -> onClickListenerCallBack.onClick(v, position));

        return convertView;
    }

    class Holder {
        private TextView parentName;
        private LinearLayout callButton;
        private LinearLayout pushButton;
    }
}
