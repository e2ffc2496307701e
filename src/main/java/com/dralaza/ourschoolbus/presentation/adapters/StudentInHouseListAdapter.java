/*
 * Adapts a list of children to ListView rows that show a name, an address and a photo. update
 * copies the new data into the adapter's own list, treating null as empty, and refreshes. getView
 * reuses rows through a Holder kept in the view tag. It loads each photo into a Fresco
 * SimpleDraweeView from a URI built from the child's image id.
 */
package com.dralaza.ourschoolbus.presentation.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.utils.NetworkUtils;

import java.util.ArrayList;

public class StudentInHouseListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<ChildModel> childrenList;
    /**
     * Kept so getView can build photo URIs.
     */
    private Context context;

    public StudentInHouseListAdapter(Activity context) {
        this.context = context;
        childrenList = new ArrayList<>();
        inflater = context.getLayoutInflater();
    }

    /**
     * Copies the argument list rather than keeping it, so later changes to that list are not
     * shown.
     */
    public void update(ArrayList<ChildModel> childrenList) {
        this.childrenList.clear();
        if (childrenList != null) {
            this.childrenList.addAll(childrenList);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return childrenList.size();
    }

    @Override
    public Object getItem(int position) {
        return childrenList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the children's model ids.
        return childrenList.get(position).getId();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Holder holder;
        // A reused row carries its Holder in its tag. A new row is inflated without a parent and
        // tagged with a fresh Holder.
        if (rowView != null) {
            holder = (Holder) rowView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.students_list_item, null, true);
            holder = new Holder();
            convertView.setTag(holder);
        }

        holder.childNameTextView = convertView.findViewById(R.id.child_name_item);
        holder.childAddressTextView = convertView.findViewById(R.id.child_address_item);
        holder.childPhoto = convertView.findViewById(R.id.child_avatar_view);

        holder.childNameTextView.setText(childrenList.get(position).getName());
        holder.childAddressTextView.setText(childrenList.get(position).getAddress());
        // Asks NetworkUtils for the "small" photo of the child by image id. The drawee view then
        // loads that URI itself.
        holder.childPhoto.setImageURI(NetworkUtils.getPhotoById(context, childrenList.get(position).getImageId(), "small"));

        return convertView;
    }

    private class Holder {
        private TextView childNameTextView;
        private TextView childAddressTextView;
        private SimpleDraweeView childPhoto;
    }
}
