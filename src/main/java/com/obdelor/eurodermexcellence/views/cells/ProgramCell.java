/*
 * Binds a Program to one RecyclerView row. The constructor looks up the row's views once and sets
 * their fonts. setCell then fills the views from the Program, the program's speakers (fetched from
 * the database helper) and its day (found through a cache). Clicks are only useful after setCell
 * has run, because both click paths pass the stored program field, which stays null until then.
 * Several steps write personTextView in turn, so later branches (non-lecture items, then workshop
 * details) replace the speaker text written earlier. A click on the whole row goes to
 * ProgramCellListener, and a click on either button goes to OnLinkListener.
 */
package com.obdelor.eurodermexcellence.views.cells;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.objects.Day;
import com.obdelor.eurodermexcellence.datamodel.objects.Program;
import com.obdelor.eurodermexcellence.datamodel.objects.Speaker;
import com.obdelor.eurodermexcellence.helper.FontManager;
import com.obdelor.eurodermexcellence.views.activities.BaseActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * The null checks let one holder serve layouts that lack some of the views. The name, person and
 * time views are used without checks, so every layout must contain them.
 */
public class ProgramCell extends RecyclerView.ViewHolder implements View.OnClickListener  {


    private TextView nameTextView;
    private TextView personTextView;
    private Button takeNotesButton;
    private Button pollingButton;
    private TextView descriptionTextView;
    private TextView dateTextView;
    private TextView timeTextView;
    private ImageView checkImageView;
    private TextView evaluateTextView;
    /**
     * Kept so that setCell can read dimensions and strings while binding.
     */
    private Context context;
    /**
     * Replaced on every setCell call, while programCellListener is only set through setListener.
     */
    private OnLinkListener listener;
    private ProgramCellListener programCellListener;
    private ImageView arrowImageView;
    private ImageView clockImageView;


    /**
     * Holds the last program bound by setCell; it stays null until the first bind, and both click
     * paths pass it as it is.
     */
    private Program program;


    public ProgramCell(View itemView, Context context) {
        super(itemView);
        this.context = context;

        nameTextView = itemView.findViewById(R.id.nameTextView);
        personTextView = itemView.findViewById(R.id.personTextView);
        dateTextView = itemView.findViewById(R.id.dateTextView);
        timeTextView = itemView.findViewById(R.id.timeTextView);
        descriptionTextView = itemView.findViewById(R.id.descriptionTextView);
        takeNotesButton = itemView.findViewById(R.id.takeNotesButton);
        pollingButton = itemView.findViewById(R.id.pollingButton);
        checkImageView = itemView.findViewById(R.id.checkImageView);
        evaluateTextView = itemView.findViewById(R.id.evaluateTextView);
        arrowImageView = itemView.findViewById(R.id.arrowImageView);
        clockImageView = itemView.findViewById(R.id.clockImageView);




        FontManager.applyTypeface(FontManager.TypefaceType.BOLD, nameTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, personTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, timeTextView);


        // The views from here on are optional, so each is styled, and given a click listener, only
        // if the layout has it.
        if (evaluateTextView != null){
            FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, evaluateTextView);
        }

        if (dateTextView != null) {
            FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, dateTextView);
        }

        if (descriptionTextView != null) {
            FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, descriptionTextView);
        }

        if (takeNotesButton != null) {
            FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, takeNotesButton);
            takeNotesButton.setOnClickListener(this);
        }

        if (pollingButton != null) {
            FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, pollingButton);
            pollingButton.setOnClickListener(this);
        }

        // The row listener reads programCellListener and program when the click happens, so it
        // sees a later setListener call and the latest bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (programCellListener != null) {
                    programCellListener.itemSelected(program);
                }
            }
        });


    }

    /**
     * Views are compared by identity, and only the two buttons are registered with this listener,
     * so any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == takeNotesButton) {
            if (listener != null) {
                listener.onNoteSelected(program);
            }
        }

        else if (v == pollingButton) {
            if (listener != null) {
                listener.onPollingSelected(program);
            }
        }
    }

    /**
     * Passes detailsPage as false, so the parent-workshop text is never shown through this
     * overload.
     */
    public void setCell(Program program, OnLinkListener listener) {
        setCell(program, listener, false);
    }

    public void setCell(Program program, OnLinkListener listener, boolean detailsPage) {

        this.program = program;
        this.listener = listener;


        // The cast requires the item view's layout params to be RecyclerView.LayoutParams.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

        int margin = context.getResources().getDimensionPixelSize(R.dimen.big_margin);
        // The left margin grows with nesting depth. For example, with big_margin M and level 2 the
        // left margin is 3M, while the other three sides stay M.
        layoutParams.setMargins(margin + margin * program.getLevel(), margin, margin, margin);
        itemView.setLayoutParams(layoutParams);

        if (arrowImageView != null) {
            arrowImageView.setVisibility(hideArrow(program) ? View.INVISIBLE : View.VISIBLE);
        }

        nameTextView.setText(program.getDisplayName());



        // one line per speaker ("name, city"), followed by the description
        ArrayList<Speaker> speakers = EurodermApplication.getDatabaseHelper().getSpeakersForProgram(program.getId());

        // Each speaker becomes "name, city", the name alone, or the city alone. A speaker whose
        // name and city are both null is left out.
        ArrayList<String> allSpeakers = new ArrayList<>();
        for (Speaker speaker : speakers) {
            String tempSpeaker = "";

            if (speaker.getFullName() != null) {
                tempSpeaker = speaker.getFullName();
            }
            if (speaker.getCity() != null) {
                if (tempSpeaker.isEmpty()) {
                    tempSpeaker = speaker.getCity();
                } else {
                    tempSpeaker += (", " + speaker.getCity());
                }
            }

            if (!tempSpeaker.isEmpty()) {
                allSpeakers.add(tempSpeaker);
            }

        }

        // With no speakers the join gives an empty string, so the description starts with a
        // newline; the trim before setText removes it.
        String person = TextUtils.join("\n", allSpeakers);

        if (program.getDescription() != null) {
            person += "\n" + program.getDescription();
        }

        personTextView.setText(person.trim());

        // A new formatter is built on every bind, and times are always shown in CET, whatever the
        // device time zone.
        DateFormat formatter = new SimpleDateFormat("HH:mm");
        TimeZone timezone = TimeZone.getTimeZone("CET");
        formatter.setTimeZone(timezone);


        String startTime = "";
        if (program.getStartDate() != null) {
            startTime = formatter.format(program.getStartDate());
        }

        String endTime = "";
        if (program.getEndDate() != null) {
            endTime = formatter.format(program.getEndDate());
        }

        // With a start of 09:00 and an end of 10:30 this gives "09:00 - 10:30". With no end date
        // it gives the "from" string, then a space, then "09:00".
        String timeString = endTime.isEmpty() ? context.getString(R.string.from) + " " + startTime : startTime + " - " + endTime;



        timeTextView.setText(timeString);

        // INVISIBLE keeps the space the time row takes, unlike GONE.
        if (program.getHideTime()){
            timeTextView.setVisibility(View.INVISIBLE);
            if (clockImageView != null) {
                clockImageView.setVisibility(View.INVISIBLE);
            }
        }else{
            timeTextView.setVisibility(View.VISIBLE);
            if (clockImageView != null) {
                clockImageView.setVisibility(View.VISIBLE);
            }
            // hideEndTime forces the "from" form even when an end date is present.
            if (program.getHideEndTime()){
                startTime = "";
                if (program.getStartDate() != null) {
                    startTime = formatter.format(program.getStartDate());
                }

                timeString = context.getString(R.string.from) + " " + startTime;


            }else {
                startTime = "";
                if (program.getStartDate() != null) {
                    startTime = formatter.format(program.getStartDate());
                }

                endTime = "";
                if (program.getEndDate() != null) {
                    endTime = formatter.format(program.getEndDate());
                }

                timeString = endTime.isEmpty() ? context.getString(R.string.from) + " " + startTime : startTime + " - " + endTime;
            }
            timeTextView.setText(timeString);

        }

        if (dateTextView != null) {
            dateTextView.setText(getDayText(program));
        }

        if (descriptionTextView != null) {
            descriptionTextView.setText(program.getLocation());
        }

        // The buttons are only adjusted when both exist. The note button's background changes with
        // whether the polling button is shown beside it.
        if (pollingButton != null && takeNotesButton != null) {
            if (program.getAllowsPolling()) {
                pollingButton.setVisibility(View.VISIBLE);
                takeNotesButton.setBackgroundResource(R.drawable.small_button);
            } else {
                pollingButton.setVisibility(View.GONE);
                takeNotesButton.setBackgroundResource(R.drawable.big_button);
            }
        }

        // The check icon shows only if the program is evaluable and has both evaluation dates.
        // Every other case hides the icon and the evaluate prompt.
        if (checkImageView != null) {
            if (program.getEvaluable()) {
                if (program.getEvaluationStartDate() != null) {
                    if (program.getEvaluationEndDate() != null) {
                        Date currentTime = new Date();

                        Date startDate = program.getEvaluationStartDate();
                        Date endDate = program.getEvaluationEndDate();


                        // Both comparisons are strict, so at the exact start or end instant the
                        // icon is hidden.
                        if (startDate.before(currentTime) && endDate.after(currentTime)) {
                            checkImageView.setVisibility(View.VISIBLE);
                            // If not yet evaluated, a red circle plus the evaluate prompt is
                            // shown; once evaluated, a green check is shown and the prompt is
                            // hidden.
                            if (!program.getEvaluate()){
                                checkImageView.setImageResource(R.drawable.red_circle_icon);
                                evaluateTextView.setVisibility(View.VISIBLE);
                            }else{
                                checkImageView.setImageResource(R.drawable.green_check_icon);
                                evaluateTextView.setVisibility(View.GONE);}
                        } else {
                            checkImageView.setVisibility(View.GONE);
                            evaluateTextView.setVisibility(View.GONE);
                        }
                    } else {
                        checkImageView.setVisibility(View.GONE);
                        evaluateTextView.setVisibility(View.GONE);
                    }
                } else {
                    checkImageView.setVisibility(View.GONE);
                    evaluateTextView.setVisibility(View.GONE);
                }

            } else {
                checkImageView.setVisibility(View.GONE);
                evaluateTextView.setVisibility(View.GONE);
            }
        }


        if ("NO_LECTURE".equals(program.getEventTypeText())) { // non-lecture items show description and location instead of speakers
            String personDetail = "";
            if (program.getDescription() != null) {
                personDetail = program.getDescription();
            }

            // Description and location are separated by a blank line, but only when both are
            // present.
            if (program.getLocation() != null) {
                if (!personDetail.isEmpty()) {
                    personDetail += "\n\n";
                }
                personDetail += program.getLocation();
            }

            personTextView.setText(personDetail.trim());

        }

        if (detailsPage) {
            if ("WORKSHOP".equals(program.getEventTypeText())) {
                // On the details page a workshop shows its parent's text instead of its own. It
                // reads the parent straight from the database helper, not from the cache that
                // getDayText uses.
                Program parent = EurodermApplication.getDatabaseHelper().getProgram(program.getParentId());

                if (parent != null) {
                    ArrayList<Speaker> parentSpeakers = EurodermApplication.getDatabaseHelper().getSpeakersForProgram(parent.getId());

                    ArrayList<String> parentAllSpeakers = new ArrayList<>();
                    for (Speaker speaker : parentSpeakers) {
                        String szSpeaker = "";
                        if (speaker.getFullName() != null) {
                            szSpeaker = speaker.getFullName();
                        }
                        if (speaker.getCity() != null) {
                            if (szSpeaker.isEmpty()) {
                                szSpeaker = speaker.getCity();
                            } else {
                                szSpeaker += (", " + speaker.getCity());
                            }
                        }
                        if (!szSpeaker.isEmpty()) {
                            parentAllSpeakers.add(szSpeaker);
                        }
                    }

                    String parentPerson = TextUtils.join("\n", parentAllSpeakers);

                    if (parent.getDescription() != null) {
                        parentPerson += "\n" + parent.getDescription();
                    }

                    // This gives the parent's name, a blank line, then the parent's speakers and
                    // description, built by the same rules as the main speaker block.
                    if (parent.getDisplayName() != null) {
                        personTextView.setText(String.format("%s\n\n%s", parent.getDisplayName(), parentPerson.trim()));
                    } else {
                        personTextView.setText(parentPerson.trim());
                    }
                }
            }
        }
    }

    /**
     * Not reset by setCell, so one listener stays for the life of the holder.
     */
    public void setListener(ProgramCellListener programCellListener) {
        this.programCellListener = programCellListener;
    }


    /**
     * The arrow is hidden for every event type except the four listed. A null type is treated as
     * empty, so it is hidden too.
     */
    private boolean hideArrow(Program program) {
        EurodermApplication.getDatabaseHelper().getProgramsByParent(program.getId());
        String eventTypeText = program.getEventTypeText() != null ? program.getEventTypeText() : "";
        return !(eventTypeText.equals("WORKSHOP_GROUP")
                || eventTypeText.equals("MAIN_LECTURE")
                || eventTypeText.equals("SESSION")
                || eventTypeText.equals("WORKSHOP"));

    }

    /**
     * Walks from the program up through its parents until one has no parentId. Each program with a
     * dayId overwrites dayText, so the day of the topmost ancestor that has one wins. It returns
     * an empty string if none has a dayId.
     */
    private static String getDayText(Program program) {
        String dayText = "";
        Program current = program;
        do {
            if (current.getDayId() != null) {

                Day day = BaseActivity.retrieveDayFromCache(current.getDayId());
                if (day == null) {
                    day = EurodermApplication.getDatabaseHelper().getDay(current.getDayId());
                    // Whatever the database returns is stored, so the next lookup for this dayId
                    // hits the cache.
                    BaseActivity.saveDayToCache(day);
                }

                // split the day string by '/' and join its parts in reverse order with '.'
                String[] dateComponents = day.getDay().split("/");
                // The day string must have at least three slash-separated parts. For example,
                // "a/b/c" becomes "c.b.a".
                dayText = String.format("%s.%s.%s", dateComponents[2], dateComponents[1], dateComponents[0]);
            }

            if (current.getParentId() != null) {
                Program parent = BaseActivity.retrieveProgramFromCache(current.getParentId());
                if (parent == null) {
                    parent = EurodermApplication.getDatabaseHelper().getProgram(current.getParentId());
                    // Parents fetched from the database are cached, so walking the same chain
                    // again avoids repeat queries.
                    BaseActivity.saveProgramToCache(parent);
                }
                current = parent;
            } else {
                current = null;
            }
        } while (current != null);


        return dayText;
    }

    /**
     * INTERFACES
     */
    public interface ProgramCellListener {
        void itemSelected(Program program);
        /**
         * Only the Program overload is called from this cell; the position overload is not used
         * here.
         */
        void itemSelected(int position);
    }

    /**
     * Receives the taps on the two row buttons, each with the bound program.
     */
    public interface OnLinkListener {
        void onNoteSelected(Program program);
        void onPollingSelected(Program program);
    }
}
