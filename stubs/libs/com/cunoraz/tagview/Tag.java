// Stand-in for TagView's Tag (com.cunoraz.tagview): one label with the fields the app sets.
package com.cunoraz.tagview;

import android.graphics.Color;

public class Tag {

    public int id;
    public String text;
    public int layoutColor = Color.GRAY;
    public boolean isDeletable;

    public Tag(String text) {
        this.text = text;
    }
}
