/*
 * Holds the JSON reply of a Places Autocomplete request, which Gson fills by matching each
 * @SerializedName key while Lombok generates accessors and both constructors. The reply pairs a
 * status string with a list of predictions, and each prediction carries its display text, place
 * identifiers, the split-out terms and the spans that matched the query.
 */
package com.dralaza.ourschoolbus.data.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Model is used to retrieve data from google maps Places Autocomplete API to fill auto complete
 * search bar
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class GoogleAutocompleteResponseModel {

    @SerializedName("status")
    private String status;

    @SerializedName("predictions")
    private List<Prediction> predictions;

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public class Prediction {

        @SerializedName("description")
        private String description;

        @SerializedName("id")
        private String id;

        @SerializedName("matched_substrings")
        private List<MatchedSubstring> matchedSubstrings;

        @SerializedName("place_id")
        private String placeId;

        @SerializedName("reference")
        private String reference;

        @SerializedName("terms")
        private List<Term> terms;

        @SerializedName("types")
        private List<String> types;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    private class Term {
        /**
         * Character index in the prediction description where this term's value begins.
         */
        @SerializedName("offset")
        private int offset;

        @SerializedName("value")
        private String value;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    private class MatchedSubstring {
        /**
         * Length and offset mark a span of the description that matched the typed input; offset 0
         * with length 4 covers its first four characters.
         */
        @SerializedName("length")
        private int length;

        @SerializedName("offset")
        private int offset;
    }
}
