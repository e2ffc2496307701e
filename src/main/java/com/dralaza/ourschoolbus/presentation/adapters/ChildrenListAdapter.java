/*
 * Backs a list of children, each row showing a name, a school and a photo. update() and
 * clearList() both change the adapter's own list and then notify observers. getView binds one
 * ChildModel to a recycled or newly inflated row, whose Holder sits in the view tag. The photo is
 * shown by Fresco's SimpleDraweeView from a URI that NetworkUtils builds from the child's image id
 * and a "small" argument.
 */
package com.dralaza.ourschoolbus.presentation.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ChildrenListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<ChildModel> childrenList;
    private Context context;

    public ChildrenListAdapter(Activity context){
        this.context = context;
        childrenList = new ArrayList<>();
        inflater = context.getLayoutInflater();
    }

    /**
     * A null argument acts like clearList(): the list is emptied and observers are still notified.
     * Otherwise the children are copied into the adapter's own list.
     */
    public void update(List<ChildModel> childrenList){
        this.childrenList.clear();
        if (childrenList != null) {
            this.childrenList.addAll(childrenList);
        }

        notifyDataSetChanged();
    }

    public void clearList(){
        childrenList.clear();
        notifyDataSetChanged();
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
        return childrenList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Holder holder;
        if (rowView != null) {
            holder = (Holder) rowView.getTag();
        }
        else{
            rowView = inflater.inflate(R.layout.children_list_item, null, true);
            holder = new Holder();
            rowView.setTag(holder);
        }
        // Views are looked up on each bind, recycled rows included, because a new holder is stored
        // without them.
        holder.childNameTextView = (TextView) rowView.findViewById(R.id.child_name_item);
        holder.childSchoolTextView = (TextView) rowView.findViewById(R.id.child_school_item);
        holder.childPhoto = (SimpleDraweeView) rowView.findViewById(R.id.child_avatar_view);
        holder.schoolLayout = (LinearLayout) rowView.findViewById(R.id.child_school_layout);
        holder.childNameTextView.setText(childrenList.get(position).getName());
        String school = childrenList.get(position).getSchoolName();
        holder.childSchoolTextView.setText(school);
        // The school row is hidden for a null or empty school name, so a recycled row that showed
        // a school is hidden again. For example, "" gives GONE and "North" gives VISIBLE.
        holder.schoolLayout.setVisibility(school != null && !school.isEmpty() ? View.VISIBLE : View.GONE);
        // The URI comes from NetworkUtils using the Activity passed to the constructor, the
        // child's image id and "small". Setting it on every bind replaces the photo a recycled row
        // showed before.
        holder.childPhoto.setImageURI((NetworkUtils.getPhotoById(context, childrenList.get(position).getImageId(), "small")));
        return rowView;
    }

    private class Holder{
        private TextView childNameTextView;
        private TextView childSchoolTextView;
        private SimpleDraweeView childPhoto;
        private LinearLayout schoolLayout;
    }
}
