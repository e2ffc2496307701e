/*
 * Shows a list of child requests, one row per ChildModel. update and clearList replace the
 * adapter's own list and call notifyDataSetChanged, and getView then fills each row with the name,
 * national id, school and status. The edit button starts ChangeBeaconInfoActivity_ with the child.
 * Refresh and delete go to the callback from setClickCallback, which gets the child id as a
 * String. A "pending" status hides refresh, and any other status shows the rejected text and
 * offers refresh.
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

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.presentation.views.activities.ChangeBeaconInfoActivity_;

import java.util.ArrayList;
import java.util.List;

public class StudentRequestsListAdapter extends BaseAdapter {

    /**
     * Only this exact status counts as pending, so a null or any other status is shown as
     * rejected.
     */
    private static final String PENDING_KEY = "pending";

    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter: update copies the caller's items into it, so later changes to the
     * caller's list appear only after another update call.
     */
    private ArrayList<ChildModel> childrenList;
    /**
     * The refresh and delete listeners call this directly, so it has to be set before those
     * buttons are clicked.
     */
    private OnClickListenerRequestedStudentCallBack callback;
    /**
     * Takes an Activity because the inflater comes from getLayoutInflater, and the context later
     * starts ChangeBeaconInfoActivity_ and reads colors.
     */
    public StudentRequestsListAdapter(Activity context){
        this.context = context;
        this.childrenList = new ArrayList<>();
        this.inflater = context.getLayoutInflater();
    }

    /**
     * Clears first and then copies, so a null or empty argument leaves an empty list.
     */
    public void update(List<ChildModel> childrenList) {
        this.childrenList.clear();
        if (childrenList != null) {
            this.childrenList.addAll(childrenList);
        }
        notifyDataSetChanged();
    }

    public void clearList() {
        childrenList.clear();
        notifyDataSetChanged();
    }

    public void setClickCallback(OnClickListenerRequestedStudentCallBack callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return childrenList.size();
    }

    @Override
    public Object getItem(int i) {
        return childrenList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the child ids, the same values that are passed to the callback as Strings.
        return childrenList.get(i).getId();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder holder;
        // A recycled row carries the Holder set as its tag when it was first inflated below.
        if (convertView != null) {
            holder = (Holder)convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.student_request_list_item, null, true);
            holder = new Holder();
            convertView.setTag(holder);
        }
        holder.childNameTextView = convertView.findViewById(R.id.child_name_item);
        holder.childNameLayout = convertView.findViewById(R.id.name_layout);
        holder.childSchoolTextView = convertView.findViewById(R.id.child_school_item);
        holder.schoolLayout = convertView.findViewById(R.id.child_school_layout);
        holder.requestStatusTextView = convertView.findViewById(R.id.request_status_item);
        holder.childNatIdTextView = convertView.findViewById(R.id.nat_id_item);
        holder.editButton = convertView.findViewById(R.id.edit_button);
        holder.refreshButton = convertView.findViewById(R.id.refresh_button);
        holder.deleteButton = convertView.findViewById(R.id.delete_button);

        // Visibility is set in both branches because a recycled row may still be hidden from an
        // earlier child with no name.
        if (childrenList.get(i).getName() != null && !childrenList.get(i).getName().isEmpty()) {
            holder.childNameTextView.setText(childrenList.get(i).getName());
            holder.childNameLayout.setVisibility(View.VISIBLE);
        } else {
            holder.childNameLayout.setVisibility(View.GONE);
        }

        holder.childNatIdTextView.setText(childrenList.get(i).getNationalId());

        String school = childrenList.get(i).getSchoolName();
        holder.childSchoolTextView.setText(school);
        // The text is set even when it is empty, and visibility alone decides whether the school
        // shows.
        holder.schoolLayout.setVisibility( school != null && !school.isEmpty() ? View.VISIBLE : View.GONE);

        // Listeners are replaced on every bind, so a recycled row acts on this position i, and the
        // child is read from childrenList when the click happens.
        holder.editButton.setOnClickListener( v -> {
            ChangeBeaconInfoActivity_.intent(context).studentModel(childrenList.get(i)).start();
        });

        holder.refreshButton.setOnClickListener( v -> {
            // The id is sent as text, so id 42 arrives as "42".
            callback.refreshClick(String.valueOf(childrenList.get(i).getId()));
        });

        holder.deleteButton.setOnClickListener( v -> {
            callback.deleteClick(String.valueOf(childrenList.get(i).getId()), childrenList.get(i).getNationalId());
        });

        holder.editButton.setVisibility(childrenList.get(i).isEditable() ? View.VISIBLE : View.GONE);

        // For "pending" the status is blue, shows the pending text and hides refresh. For
        // "rejected" or null it uses the accent color, shows the rejected text and shows refresh.
        if (PENDING_KEY.equals(childrenList.get(i).getStatus())) {
            holder.requestStatusTextView.setTextColor(context.getResources().getColor(R.color.blue_color));
            holder.requestStatusTextView.setText(R.string.pending_status_text);
            holder.refreshButton.setVisibility(View.GONE);
        } else {
            holder.requestStatusTextView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            holder.requestStatusTextView.setText(R.string.rejected_status_text);
            holder.refreshButton.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class Holder {
        private TextView childNameTextView;
        private TextView childSchoolTextView;
        private TextView requestStatusTextView;
        private TextView childNatIdTextView;

        private LinearLayout editButton;
        private LinearLayout refreshButton;
        private LinearLayout deleteButton;

        private LinearLayout childNameLayout;
        private LinearLayout schoolLayout;
    }
}
