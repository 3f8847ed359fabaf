/*
 * A row with one Evaluate button for a program. setCell stores the program and listener and
 * enables the button only while the program's getEvaluate() is false. A click hands the stored
 * program to the listener.
 */
package com.obdelor.eurodermexcellence.views.cells;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.objects.Program;
import com.obdelor.eurodermexcellence.helper.FontManager;

public class PresentationCell extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface OnLinkListener {
        void onEvaluateSelected(Program program);
    }

    private Program program;
    private OnLinkListener listener;

    private Button evaluateButton;

    public PresentationCell(View itemView) {
        super(itemView);
        evaluateButton = itemView.findViewById(R.id.evaluateButton);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, evaluateButton);
        evaluateButton.setOnClickListener(this);
    }

    /**
     * The program passed is the one from the latest bind. It is null if the button is clicked
     * before setCell.
     */
    @Override
    public void onClick(View view) {
        if (view == evaluateButton) {
            if (listener != null) {
                listener.onEvaluateSelected(program);
            }
        }
    }

    public void setCell(Program program, OnLinkListener listener) {
        this.program = program;
        this.listener = listener;
        // If getEvaluate() is true the button is disabled, and Android delivers no click, so
        // onEvaluateSelected is not called.
        evaluateButton.setEnabled(!program.getEvaluate());
    }
}
