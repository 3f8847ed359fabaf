/*
 * Lists the user's notes from the local database in a vertical list with dividers, and shows a
 * label when there are none. On the first resume it asks the server for notes and then loads the
 * database when that request finishes, whether it succeeds or fails. Later resumes read the
 * database directly. An EVENT_UPDATE local broadcast starts another server fetch; the receiver is
 * registered in onCreateView and removed in onDestroyView. Tapping a note opens CreateNoteActivity
 * with the note id and the id of its program, looked up first in the cache and then in the
 * database.
 */
package com.obdelor.eurodermexcellence.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.RestDataModel;
import com.obdelor.eurodermexcellence.datamodel.objects.Note;
import com.obdelor.eurodermexcellence.datamodel.objects.Program;
import com.obdelor.eurodermexcellence.helper.FontManager;
import com.obdelor.eurodermexcellence.helper.ItemClickSupport;
import com.obdelor.eurodermexcellence.views.activities.BaseActivity;
import com.obdelor.eurodermexcellence.views.activities.CreateNoteActivity;
import com.obdelor.eurodermexcellence.views.adapters.NoteAdapter;

import java.util.ArrayList;

public class MyNotesFragment extends BaseFragment {

    /**
     * Action other components send through LocalBroadcastManager to ask this list to refresh.
     */
    public static final String EVENT_UPDATE = "EVENT_UPDATE";

    // data
    private ArrayList<Note> notes = new ArrayList<>();
    /**
     * Only the first onResume of this instance goes to the server; later ones reuse the database.
     */
    private boolean firstTime = true;

    // aux
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored; the fetch's result reaches the screen through the
            // data-model callbacks.
            reloadNotes();
        }
    };

    // views
    private TextView noNotesTextView;
    private RecyclerView recyclerView;
    private NoteAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_notes, container, false);

        // register to notifications
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, new IntentFilter(EVENT_UPDATE));

        // link views
        this.noNotesTextView = (TextView) view.findViewById(R.id.noNotesTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, noNotesTextView);

        // configure listview
        this.adapter = new NoteAdapter(notes);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                // Indexes the field list, which loadNotes() replaces and hands to the adapter as
                // the same reference, so tap positions match the rows shown.
                Note note = notes.get(position);

                Program program = BaseActivity.retrieveProgramFromCache(note.getEventId());
                // On a cache miss the program is read from the database and put in the cache for
                // later taps.
                if (program == null) {
                    program = EurodermApplication.getDatabaseHelper().getProgram(note.getEventId());
                    BaseActivity.saveProgramToCache(program);
                }

                startActivity(new Intent(getContext(), CreateNoteActivity.class).putExtra(CreateNoteActivity.ARG_NOTE, note.getId()).putExtra(CreateNoteActivity.ARG_PROGRAM, program.getId()));
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (firstTime) {
            // Both data-model callbacks call loadNotes(), so the database contents are shown even
            // if this request fails.
            RestDataModel.getNotes(this);

            firstTime = false;
        } else
            loadNotes();
    }

    @Override
    public void dataModelOperationFailed(DownloadOperation downloadOperation, int errorCode) {
        super.dataModelOperationFailed(downloadOperation, errorCode);

        if (downloadOperation == DownloadOperation.GET_NOTES)
            loadNotes();
    }

    @Override
    public void dataModelOperationSuccessful(DownloadOperation downloadOperation, int statusCode, Object entity) {
        super.dataModelOperationSuccessful(downloadOperation, statusCode, entity);

        if (downloadOperation == DownloadOperation.GET_NOTES)
            loadNotes();
    }

    private void loadNotes() {
        // get data
        notes = EurodermApplication.getDatabaseHelper().getNotes();

        // update adapter
        adapter.setNotes(notes);

        // update views visibility
        recyclerView.setVisibility(notes.size() == 0 ? View.GONE : View.VISIBLE);
        // An empty list hides the recycler view and shows the "no notes" label; otherwise the
        // reverse.
        noNotesTextView.setVisibility(notes.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void reloadNotes() {
        RestDataModel.getNotes(this);
    }
}
