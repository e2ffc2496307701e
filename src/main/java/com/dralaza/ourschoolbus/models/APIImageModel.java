/*
 * Decodes an API reply that carries an uploaded image's identifier, read from the image_id key
 * into imageId.
 */
package com.dralaza.ourschoolbus.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class APIImageModel {

    @SerializedName("image_id")
    private @NonNull
    String imageId;
}
