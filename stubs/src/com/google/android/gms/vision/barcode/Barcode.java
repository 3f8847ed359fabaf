/*
 * Stand-in for the vision library's barcode (com.google.android.gms.vision.barcode), which no
 * registry serves: the text a detected code holds.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    public String rawValue;
    public String displayValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
        this.displayValue = rawValue;
    }
}
