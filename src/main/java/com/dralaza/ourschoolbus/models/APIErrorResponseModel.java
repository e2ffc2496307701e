/*
 * Wraps the API's errors object, a map from field name to message, and turns it into one display
 * string through toString. That toString replaces the one Lombok would otherwise generate.
 */
package com.dralaza.ourschoolbus.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class APIErrorResponseModel {

    private static final String SEPARATOR = " : ";

    private static final String ENTER = "\n";

    @SerializedName("errors")
    @NonNull
    private HashMap<String, String> errorMessage;

    /**
     * Joins only the values, one per line, and drops the keys, so errors for email and password
     * become two message lines.
     */
    private String getAllMessage() {
        StringBuilder stringBuilder = new StringBuilder();

        for (Map.Entry<String, String> entry : errorMessage.entrySet()) {
            if (stringBuilder.length() > 0) stringBuilder.append(ENTER);
            stringBuilder.append(entry.getValue());
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null for an empty map. The message chosen follows HashMap iteration order, not JSON
     * order.
     */
    private String getFirstMessage() {
        return errorMessage.entrySet().iterator().hasNext() ?
                errorMessage.entrySet().iterator().next().getValue() : null;
    }

    @Override
    public String toString() {
        return errorMessage.entrySet().size() > 1 ? getAllMessage() : getFirstMessage();
    }
}
