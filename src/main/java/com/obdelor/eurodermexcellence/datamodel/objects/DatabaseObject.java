package com.obdelor.eurodermexcellence.datamodel.objects;

import com.google.gson.annotations.Expose;
import com.multilevelview.models.RecyclerViewItem;

import java.io.Serializable;

/**
 * Base of every stored object. The server's uuid is the row id; as an item of the multi-level
 * program list an object also carries a level and its children.
 */
public class DatabaseObject extends RecyclerViewItem implements Serializable {

    @Expose
    private String uuid;

    /**
     * May be empty for a row not stored yet, as with a new Day.
     */
    public DatabaseObject(String id) {
        this.uuid = id;
    }

    public String getId() {
        return uuid;
    }
}
