/*
 * DBFlow model for one school row: ids, title, address, image URL and coordinates kept as strings.
 */
package com.dralaza.ourschoolbus.data.database.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class SchoolsTable extends BaseModel {

    public int id;

    public int schoolId;

    public String title;

    public String address;

    public String imageUrl;

    public String lat;

    public String lng;

}
