/*
 * A toggle row for one evaluation question. setCell stores the question id, position and listener,
 * and mirrors the current answer in the check button's selected state. A tap reports the opposite
 * of that state through the listener. The button's own state is not changed here, so the visible
 * check changes only when the owner rebinds the cell with the new value.
 */
package com.obdelor.eurodermexcellence.views.cells;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.FontManager;

public class EvaluationCheckCell extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Receives the question id, the position given to setCell and the proposed new value.
     */
    public interface OnSelectQuestionListener {
        void onValueSelected(int questionId, int position, boolean value);
    }

    private OnSelectQuestionListener listener;

    private int question;
    private int position;

    private TextView textView;
    private ImageButton checkButton;

    public EvaluationCheckCell(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.textView);
        checkButton = itemView.findViewById(R.id.checkButton);
        // load fonts
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, textView);
        // setup click listeners
        checkButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Sends the inverse of the current selection: a selected button reports false and an
        // unselected one reports true. Taps are ignored while no listener is bound.
        if (view == checkButton) {
            if (listener != null) {
                listener.onValueSelected(question, position, !checkButton.isSelected());
            }
        }
    }


    /**
     * All fields are overwritten on each bind because the holder is recycled. A click then always
     * reports the latest question and position.
     */
    public void setCell(String text, int question, int position, boolean value, OnSelectQuestionListener listener) {
        this.question = question;
        this.position = position;
        this.listener = listener;
        textView.setText(text);
        checkButton.setSelected(value);
    }

}
