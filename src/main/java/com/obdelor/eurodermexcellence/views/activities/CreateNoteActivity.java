/*
 * Works in two modes picked by the intent: with a note id it loads the note and its images from
 * the local database, fills the text and shows the delete button; without one it starts blank and
 * hides delete. Save posts the trimmed text with the program id, plus the note id when editing,
 * and delete asks for confirmation first. Both requests report back through the data-model
 * callbacks, which close the screen on success and show an error otherwise. Tapping an image opens
 * its URL full screen.
 */
package com.obdelor.eurodermexcellence.views.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.RestDataModel;
import com.obdelor.eurodermexcellence.datamodel.objects.Note;
import com.obdelor.eurodermexcellence.datamodel.objects.NoteImage;
import com.obdelor.eurodermexcellence.datamodel.objects.Program;
import com.obdelor.eurodermexcellence.helper.FontManager;
import com.obdelor.eurodermexcellence.helper.ItemClickSupport;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Writes a new note for a program (ARG_PROGRAM) or edits and deletes an existing one (ARG_NOTE);
 * the note's images open in ImageDetailActivity.
 */
public class CreateNoteActivity extends BaseActivity {

    /**
     * Intent extra with the id of the program the note belongs to; read in both modes.
     */
    public static final String ARG_PROGRAM = "ARG_PROGRAM";
    /**
     * Intent extra with an existing note's id; its absence means a new note.
     */
    public static final String ARG_NOTE = "ARG_NOTE";

    private String programId;
    private Note note;
    /**
     * Stays empty for a new note, so the image list shows no rows; elements are cast to NoteImage
     * wherever they are read.
     */
    private ArrayList<Object> images = new ArrayList<>();

    private EditText noteEditText;
    private Button saveButton;
    private Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_note);

        initToolbar();
        titleTextView.setText(R.string.take_notes);

        programId = getIntent().getStringExtra(ARG_PROGRAM);
        String noteId = getIntent().getStringExtra(ARG_NOTE);
        if (noteId != null) {
            // A note id that finds no note leaves note null, and the screen then behaves as for a
            // new note.
            note = EurodermApplication.getDatabaseHelper().getNote(noteId);
            images = EurodermApplication.getDatabaseHelper().getNoteImagesByNote(noteId);
        }

        TextView programTextView = findViewById(R.id.programTextView);
        noteEditText = findViewById(R.id.noteEditText);
        saveButton = findViewById(R.id.saveButton);
        deleteButton = findViewById(R.id.deleteButton);
        FontManager.applyTypeface(FontManager.TypefaceType.BOLD, programTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, noteEditText);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, saveButton);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, deleteButton);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // When no program is found the label keeps its layout text.
        Program program = EurodermApplication.getDatabaseHelper().getProgram(programId);
        if (program != null) {
            programTextView.setText(program.getDisplayName());
        }
        if (note != null) {
            noteEditText.setText(note.getNotes());
        } else {
            // Deleting needs an existing note, so the button shows only in edit mode; this keeps
            // note non-null in the delete handler.
            deleteButton.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ImageAdapter());
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // position indexes images, the same list the adapter binds.
                NoteImage image = (NoteImage) images.get(position);
                startActivity(new Intent(CreateNoteActivity.this, ImageDetailActivity.class)
                        .putExtra(ImageDetailActivity.ARG_NOTE_IMAGE, image.getUrl()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Calls super so the toolbar buttons keep working.
        super.onClick(v);

        if (v == saveButton) {
            String text = noteEditText.getText().toString().trim();
            // Text of only whitespace trims to empty and is refused before any request.
            if (text.isEmpty()) {
                showMessage(R.string.take_notes, R.string.error_empty_note);
            } else {
                HashMap<String, Object> params = new HashMap<>();
                params.put("eventId", programId);
                params.put("notes", text);
                if (note != null) {
                    // Only an edit carries noteId; a new note is posted with eventId and notes
                    // alone.
                    params.put("noteId", note.getId());
                }
                // The keyboard is hidden before the request's progress dialog appears.
                hideKeyboard(v);
                RestDataModel.postNote(params, this);
            }
        } else if (v == deleteButton) {
            showDecideMessage(getString(R.string.delete_note), getString(R.string.delete_note_alert), R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // note is non-null here because the delete button is hidden otherwise.
                    RestDataModel.deleteNote(note.getId(), CreateNoteActivity.this);
                }
            }, R.string.no);
        }
    }

    @Override
    public void dataModelOperationFailed(DownloadOperation downloadOperation, int errorCode) {
        super.dataModelOperationFailed(downloadOperation, errorCode);

        // A failed save or delete shows the same error and leaves the screen and its text in place
        // for another try.
        showMessage(R.string.take_notes, R.string.error_ws);
    }

    /**
     * The saved or deleted note is in the database already, so the screens below show it.
     */
    @Override
    public void dataModelOperationSuccessful(DownloadOperation downloadOperation, int errorCode, Object result) {
        super.dataModelOperationSuccessful(downloadOperation, errorCode, result);

        // Any successful operation closes the screen.
        finish();
    }

    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass around the inflated cell.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_note_image, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView imageView = holder.itemView.findViewById(R.id.imageView);
            // Shows the no_image drawable while loading and in place of an image that fails to
            // load.
            Glide.with(CreateNoteActivity.this)
                    .load(((NoteImage) images.get(position)).getUrl())
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .into(imageView);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
