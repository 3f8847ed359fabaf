/*
 * Stand-in for the sectioned layout library's linear section type (com.tonicartos.superslim),
 * which no registry serves: an item whose params name this id is a full-width row.
 */
package com.tonicartos.superslim;

public final class LinearSLM {

    public static final int ID = 1;

    private LinearSLM() {
    }
}
