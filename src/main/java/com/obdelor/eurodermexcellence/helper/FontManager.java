/*
 * Loads the ten Open Sans font files from the app's assets into static Typeface fields, then sets
 * one of them on a TextView on request. initialize must run with a Context before applyTypeface.
 * Until then every field is null, and applyTypeface leaves the view's current typeface as it is.
 * The fields are shared by the whole process, so one call at startup serves every screen, and a
 * later call replaces all ten with new instances. The nested TypefaceType enum names the cached
 * face a caller wants.
 */
package com.obdelor.eurodermexcellence.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontManager {

    /**
     * Paths are relative to the assets folder that AssetManager reads from, and each file must
     * exist there under exactly this name and case.
     */
    private static final String PATH_TYPEFACE_BOLD = "fonts/OpenSans-Bold.ttf";
    private static final String PATH_TYPEFACE_BOLD_ITALIC = "fonts/OpenSans-BoldItalic.ttf";
    private static final String PATH_TYPEFACE_EXTRA_BOLD = "fonts/OpenSans-ExtraBold.ttf";
    private static final String PATH_TYPEFACE_EXTRA_BOLD_ITALIC = "fonts/OpenSans-ExtraBoldItalic.ttf";
    private static final String PATH_TYPEFACE_ITALIC = "fonts/OpenSans-Italic.ttf";
    private static final String PATH_TYPEFACE_LIGHT = "fonts/OpenSans-Light.ttf";
    private static final String PATH_TYPEFACE_LIGHT_ITALIC = "fonts/OpenSans-LightItalic.ttf";
    private static final String PATH_TYPEFACE_REGULAR = "fonts/OpenSans-Regular.ttf";
    private static final String PATH_TYPEFACE_SEMI_BOLD = "fonts/OpenSans-Semibold.ttf";
    private static final String PATH_TYPEFACE_SEMI_BOLD_ITALIC = "fonts/OpenSans-SemiboldItalic.ttf";

    /**
     * Each of these fields is null until initialize runs, is written only there, and is read only
     * by applyTypeface.
     */
    private static Typeface boldTypeface;
    private static Typeface boldItalicTypeface;
    private static Typeface extraBoldTypeface;
    private static Typeface extraBoldItalicTypeface;
    private static Typeface italicTypeface;
    private static Typeface lightTypeface;
    private static Typeface lightItalicTypeface;
    private static Typeface regularTypeface;
    private static Typeface semiBoldTypeface;
    private static Typeface semiBoldItalicTypeface;

    /**
     * Reads all ten files in one pass, so the loading cost falls on this call rather than on each
     * view. The Context is used only to reach its AssetManager and is not stored.
     */
    public static void initialize(Context context) {
        AssetManager assetManager = context.getAssets();
        boldTypeface = Typeface.createFromAsset(assetManager, PATH_TYPEFACE_BOLD);
        boldItalicTypeface = Typeface.createFromAsset(assetManager, PATH_TYPEFACE_BOLD_ITALIC);
        extraBoldTypeface = Typeface.createFromAsset(assetManager, PATH_TYPEFACE_EXTRA_BOLD);
        extraBoldItalicTypeface = Typeface.createFromAsset(assetManager, PATH_TYPEFACE_EXTRA_BOLD_ITALIC);
        italicTypeface = Typeface.createFromAsset(assetManager, PATH_TYPEFACE_ITALIC);
        lightTypeface = Typeface.createFromAsset(assetManager, PATH_TYPEFACE_LIGHT);
        lightItalicTypeface = Typeface.createFromAsset(assetManager, PATH_TYPEFACE_LIGHT_ITALIC);
        regularTypeface = Typeface.createFromAsset(assetManager, PATH_TYPEFACE_REGULAR);
        semiBoldTypeface = Typeface.createFromAsset(assetManager, PATH_TYPEFACE_SEMI_BOLD);
        semiBoldItalicTypeface = Typeface.createFromAsset(assetManager, PATH_TYPEFACE_SEMI_BOLD_ITALIC);
    }

    /**
     * Picks the cached face that matches the enum constant and sets it on the view. A null face,
     * meaning initialize has not run, is skipped, so the view keeps its typeface. A switch on a
     * null typefaceType throws NullPointerException, so callers must pass a constant. For example,
     * applyTypeface(TypefaceType.SEMI_BOLD, title) sets the face loaded from
     * OpenSans-Semibold.ttf.
     */
    public static void applyTypeface(TypefaceType typefaceType, TextView view) {
        switch (typefaceType) {
            case BOLD: {
                if (boldTypeface != null) {
                    view.setTypeface(boldTypeface);
                }
                break;
            }
            case BOLD_ITALIC: {
                if (boldItalicTypeface != null) {
                    view.setTypeface(boldItalicTypeface);
                }
                break;
            }
            case EXTRA_BOLD: {
                if (extraBoldTypeface != null) {
                    view.setTypeface(extraBoldTypeface);
                }
                break;
            }
            case EXTRA_BOLD_ITALIC: {
                if (extraBoldItalicTypeface != null) {
                    view.setTypeface(extraBoldItalicTypeface);
                }
                break;
            }
            case ITALIC: {
                if (italicTypeface != null) {
                    view.setTypeface(italicTypeface);
                }
                break;
            }
            case LIGHT: {
                if (lightTypeface != null) {
                    view.setTypeface(lightTypeface);
                }
                break;
            }
            case LIGHT_ITALIC: {
                if (lightItalicTypeface != null) {
                    view.setTypeface(lightItalicTypeface);
                }
                break;
            }
            case REGULAR: {
                if (regularTypeface != null) {
                    view.setTypeface(regularTypeface);
                }
                break;
            }
            case SEMI_BOLD: {
                if (semiBoldTypeface != null) {
                    view.setTypeface(semiBoldTypeface);
                }
                break;
            }
            case SEMI_BOLD_ITALIC: {
                if (semiBoldItalicTypeface != null) {
                    view.setTypeface(semiBoldItalicTypeface);
                }
                break;
            }
        }
    }

    /**
     * Each constant maps to one cached face. A new constant needs a path, a field, a load step and
     * a switch case to match, or applying it does nothing.
     */
    public enum TypefaceType {
        BOLD,
        BOLD_ITALIC,
        EXTRA_BOLD,
        EXTRA_BOLD_ITALIC,
        ITALIC,
        LIGHT,
        LIGHT_ITALIC,
        REGULAR,
        SEMI_BOLD,
        SEMI_BOLD_ITALIC,
    }
}
