// Stand-in for DBFlow 3's BaseModel.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * A table row; its class's ModelAdapter does the work.
 */
public abstract class BaseModel {

    /**
     * Updates the row if this model's row exists, otherwise inserts it.
     */
    public void save() {
        adapter().save(this);
    }

    /**
     * Updates the row with this model's id; inserts nothing when there is none.
     */
    public boolean update() {
        return adapter().update(this);
    }

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }
}
