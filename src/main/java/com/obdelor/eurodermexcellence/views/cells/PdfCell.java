/*
 * A row for downloading a credit document, wired through EvaluationCheckCell's listener interface.
 * setCell stores the question, position and listener. It also switches the text, the icon's
 * enabled state and the text colour on the evaluated flag. A tap anywhere on the container sends
 * true through the listener.
 */
package com.obdelor.eurodermexcellence.views.cells;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.FontManager;

public class PdfCell extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    private TextView textView;
    private ImageView imageView;
    private LinearLayout container;

    /**
     * Reuses the evaluation listener, so the download tap arrives through onValueSelected.
     */
    private EvaluationCheckCell.OnSelectQuestionListener listener;

    private int question;
    private int position;

    public PdfCell(View itemView, Context context) {
        super(itemView);
        this.context = context;
        textView = itemView.findViewById(R.id.textView);
        imageView = itemView.findViewById(R.id.imageView);
        container = itemView.findViewById(R.id.container);

        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, textView);

        // setup click listeners
        container.setOnClickListener(this);
    }

    /**
     * The report is the same whether or not evaluated was true, because the flag only changes how
     * the row looks.
     */
    @Override
    public void onClick(View view) {
        if (view == container) {
            if (listener != null) {
                listener.onValueSelected(question, position, true);
            }
        }
    }

    /**
     * Example: evaluated true gives download_credit_text, an enabled icon and colorPrimaryDark.
     * False gives the disabled text, a disabled icon and colorPrimary.
     */
    public void setCell(boolean evaluated, int question, int position, EvaluationCheckCell.OnSelectQuestionListener listener) {
        this.question = question;
        this.position = position;
        this.listener = listener;
        textView.setText(evaluated ? R.string.download_credit_text : R.string.download_credit_text_disabled);
        imageView.setEnabled(evaluated);
        textView.setTextColor(ContextCompat.getColor(context, evaluated ? R.color.colorPrimaryDark : R.color.colorPrimary));
    }

}
