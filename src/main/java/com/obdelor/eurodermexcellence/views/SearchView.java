/*
 * Wraps one single-line EditText whose keyboard action is search. On that action the trimmed text,
 * if not empty, is wrapped in a SearchRequest and passed to the listener given to setListener.
 * setData fills the field from an earlier request.
 */
package com.obdelor.eurodermexcellence.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.SearchRequest;
import com.obdelor.eurodermexcellence.helper.FontManager;

/**
 * A one-line search field; the search key hands the typed word to the listener.
 */
public class SearchView extends LinearLayout implements TextView.OnEditorActionListener {

    public interface ISearchViewListener {
        void searchFinished(SearchRequest searchRequest);
    }

    private EditText editText;
    private ISearchViewListener listener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setHint(R.string.search_hint);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Makes the keyboard show a search action, which arrives in onEditorAction.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(this);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, editText);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(ISearchViewListener listener) {
        this.listener = listener;
    }

    public void setData(SearchRequest searchRequest) {
        // Replaces whatever the user has typed with the request's word.
        editText.setText(searchRequest.getWord());
    }

    /**
     * An empty word starts no search.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Surrounding spaces are trimmed, so "  acne " searches for "acne" and a field of only
        // spaces counts as empty.
        String word = editText.getText().toString().trim();
        if (listener != null && !word.isEmpty()) {
            listener.searchFinished(new SearchRequest(word));
        }
        // Returns true for every action, an empty word included, so the keyboard action always
        // counts as handled.
        return true;
    }
}
