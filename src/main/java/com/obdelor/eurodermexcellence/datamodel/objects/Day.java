package com.obdelor.eurodermexcellence.datamodel.objects;

import java.io.Serializable;

/**
 * One congress day; the day text is "yyyy/MM/dd".
 */
public class Day extends DatabaseObject implements Serializable {

    private String day;

    public Day(String id, String day) {
        super(id);
        this.day = day;
    }

    public String getDay() {
        return day;
    }
}
