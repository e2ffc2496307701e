/*
 * Binds a list of autocomplete predictions to rows that are a single TextView. onCreateViewHolder
 * inflates a row and wires its click once per holder. onBindViewHolder fills the text for a
 * position, and getItemCount reads the size of whatever list is held at that moment. All rows
 * share the list reference and the listener, so replacing the list changes what later binds and
 * clicks refer to.
 */
package com.dralaza.ourschoolbus.presentation.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.network.model.GoogleAutocompleteResponseModel;

import java.util.List;

/**
 * Rows of address suggestions, each showing its description; a tap reports the row position.
 * The caller notifies the adapter after setElements.
 */
public class AddressItemAdapter extends RecyclerView.Adapter<AddressItemAdapter.ViewHolder> {

    /**
     * Held by reference and not copied here. It must not be null, since getItemCount calls size on
     * it.
     */
    private List<GoogleAutocompleteResponseModel.Prediction> elements;
    private OnItemClickListener listener;

    public AddressItemAdapter(List<GoogleAutocompleteResponseModel.Prediction> elements, OnItemClickListener listener) {
        this.elements = elements;
        this.listener = listener;
    }

    /**
     * Only swaps the reference. Until the caller notifies, the RecyclerView may still bind
     * positions counted on the old list's size.
     */
    public void setElements(List<GoogleAutocompleteResponseModel.Prediction> elements) {
        this.elements = elements;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout's root is the TextView.
        TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item_view, parent, false);
        ViewHolder holder = new ViewHolder(textView);
        // The position is read from the holder at tap time, not captured at creation, so a
        // recycled row reports the item it now shows. It can be RecyclerView.NO_POSITION while a
        // layout is pending.
        textView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(elements.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        ViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
