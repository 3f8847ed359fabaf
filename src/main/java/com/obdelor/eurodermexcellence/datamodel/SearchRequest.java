package com.obdelor.eurodermexcellence.datamodel;

import java.io.Serializable;

/**
 * The word typed into a search view; travels to SearchActivity as an intent extra.
 */
public class SearchRequest implements Serializable {

    private String word;

    public SearchRequest(String word) {
        // Kept exactly as given, untrimmed.
        this.word = word;
    }

    public String getWord() {
        return word;
    }
}
