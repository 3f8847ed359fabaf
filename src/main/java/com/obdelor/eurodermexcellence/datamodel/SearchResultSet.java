/*
 * Pairs the programmes and speakers found by one search so both lists travel together as a single
 * result; the lists are kept as given, without copying or filtering.
 */
package com.obdelor.eurodermexcellence.datamodel;

import com.obdelor.eurodermexcellence.datamodel.objects.Program;
import com.obdelor.eurodermexcellence.datamodel.objects.Speaker;

import java.util.ArrayList;

/**
 * The programs and speakers that matched one search.
 */
public class SearchResultSet {

    /**
     * May be empty; the constructor does not check for null.
     */
    private ArrayList<Program> programs;
    private ArrayList<Speaker> speakers;

    public SearchResultSet(ArrayList<Program> programs, ArrayList<Speaker> speakers) {
        this.programs = programs;
        this.speakers = speakers;
    }

    public ArrayList<Program> getPrograms() {
        return programs;
    }

    public ArrayList<Speaker> getSpeakers() {
        return speakers;
    }
}
