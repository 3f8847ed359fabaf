/*
 * An ArrayList that also carries a name and an optional description, so it can serve as one
 * labelled section in a list of sections. Static helpers search such a list by section name or by
 * element. compareTo orders sections by name so the list can be sorted.
 */
package com.obdelor.eurodermexcellence.helper;

import android.util.Pair;

import java.util.ArrayList;

public class NamedArrayList<T> extends ArrayList<T> implements Comparable<NamedArrayList<T>> {

    private String name;
    private String description;

    public NamedArrayList(String name) {
        super();
        this.name = name;
        this.description = null;
    }

    public NamedArrayList(String name, String description) {
        super();
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A linear scan that returns the first section whose name equals the given one, or null if
     * none matches. The name argument must be non-null, and sections with a null name never match.
     */
    public static <T> NamedArrayList<T> findNamedArray(ArrayList<NamedArrayList<T>> namedArrayList, String name) {
        for (NamedArrayList<T> array : namedArrayList) {
            if (name.equals(array.getName())) {
                return array;
            }
        }

        return null;
    }
    /**
     * Runs the same search as findNamedArray but returns the position, or -1 if no section
     * matches.
     */
    public static <T> int findNamedArrayIndex(ArrayList<NamedArrayList<T>> namedArrayList, String name) {
        int count = namedArrayList.size();
        for (int i = 0; i < count ; i++) {
            if (name.equals(namedArrayList.get(i).getName())) {
                return i;
            }
        }

        return -1;
    }

    // Section and index in section; the last section containing the object wins
    public static <T> Pair<Integer, Integer> findObject(ArrayList<NamedArrayList<T>> namedArrayList, Object object) {
        Pair<Integer, Integer> result = null;
        int sectionCount = namedArrayList.size();
        for (int s = 0; s < sectionCount ; s++) {
            NamedArrayList<T> section = namedArrayList.get(s);
            int itemCount = section.size();

            // The break leaves only this inner loop, so the first match within a section is kept
            // and the outer loop goes on to later sections.
            for (int i = 0; i < itemCount; i++) {
                if (object.equals(section.get(i))) {
                    result = new Pair<>(s, i);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Uses plain String ordering of the names, so "B" sorts before "a". Both names must be
     * non-null.
     */
    @Override
    public int compareTo(NamedArrayList<T> other) {
        return name.compareTo(other.getName());
    }
}
