/*
 * Lists event attendees in a searchable list and lets the user open an attendee's profile or a
 * group chat. Each view creation registers for a local broadcast and asks RestDataModel for
 * attendees, with this fragment as listener. However that request ends, initValues rebuilds the
 * list from the database helper, builds a new adapter and reapplies the search text. Typing in the
 * search field narrows the shared attendeesFilter list that the inner adapter reads, and the whole
 * cycle repeats whenever an EVENT_UPDATE broadcast arrives.
 */
package com.obdelor.eurodermexcellence.views.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.RestDataModel;
import com.obdelor.eurodermexcellence.datamodel.UserManager;
import com.obdelor.eurodermexcellence.datamodel.objects.Attendee;
import com.obdelor.eurodermexcellence.helper.FontManager;
import com.obdelor.eurodermexcellence.helper.ItemClickSupport;
import com.obdelor.eurodermexcellence.helper.SectionSLMAdapter;
import com.obdelor.eurodermexcellence.views.activities.BaseActivity;
import com.obdelor.eurodermexcellence.views.activities.PersonalProfileActivity;
import com.obdelor.eurodermexcellence.views.cells.AttendeeCell;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;

public class AttendeesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Action name for the local broadcast that makes an open instance of this screen fetch
     * attendees again; other code sends an intent with this action through LocalBroadcastManager.
     */
    public static final String EVENT_UPDATE = "EVENT_UPDATE";

    private RecyclerView recyclerView;
    private EditText editText;
    private SectionSLMAdapter adapter;
    private Button chatButton;
    /**
     * Full attendee list as last read from the database helper; filter never changes it, only
     * copies from it.
     */
    private ArrayList<Attendee> attendees = new ArrayList<>();
    /**
     * Subset currently on screen. The adapter counts and binds from this list and row clicks index
     * into it, so it is changed in place and followed by a notify.
     */
    private ArrayList<Attendee> attendeesFilter = new ArrayList<>();

    // Reloads the attendees when an event update is broadcast
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadAttendees();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered on every view creation and unregistered in onDestroyView.
        View view = inflater.inflate(R.layout.fragment_attendees, container, false);

        // Add event update to the observer list
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, new IntentFilter(EVENT_UPDATE));

        recyclerView = view.findViewById(R.id.recyclerView);

        editText = view.findViewById(R.id.editText);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, editText);

        TextView nameTextView = view.findViewById(R.id.nameTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, nameTextView);

        chatButton = view.findViewById(R.id.chatButton);
        chatButton.setOnClickListener(this);

        // Only afterTextChanged is used, so the list is filtered again once per edit, using the
        // whole current text rather than the changed range.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });

        // Losing focus hides the soft keyboard; the cast assumes the host activity is a
        // BaseActivity.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    editText.clearFocus();
                    ((BaseActivity)getActivity()).hideKeyboard(v);
                }
            }
        });
        // Any editor action, such as the keyboard's done key, clears focus, which fires the focus
        // listener above and hides the keyboard; returning false lets the default handling run as
        // well.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                editText.clearFocus();
                return false;
            }
        });

        // Starts the first download; the list stays empty and adapter stays null until a data
        // model callback calls initValues.
        reloadAttendees();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
    }

    @Override
    public void onClick(View v) {
        // Tries the messaging app directly by fixing the intent's package. If resolveActivity
        // finds no handler because the app is not installed, the same invite link opens in a
        // Custom Tab instead.
        if (v == chatButton) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://chat.whatsapp.com/GROUP_INVITE_CODE"));
            i.setPackage("com.whatsapp");

            if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(i);
            } else {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(getContext(), Uri.parse("https://chat.whatsapp.com/GROUP_INVITE_CODE"));
            }
        }
    }

    /**
     * The operation is not inspected, so a failed request still rebuilds the list from the
     * database helper, showing whatever it returns.
     */
    @Override
    public void dataModelOperationFailed(DownloadOperation downloadOperation, int result) {
        super.dataModelOperationFailed(downloadOperation, result);

        initValues();
    }

    /**
     * super hides the progress dialog before the rebuild; the response object is ignored and the
     * data is read back from the database helper.
     */
    @Override
    public void dataModelOperationSuccessful(DownloadOperation downloadOperation, int errorCode, Object response) {
        super.dataModelOperationSuccessful(downloadOperation, errorCode, response);

        initValues();
    }

    // REQUESTS
    private void reloadAttendees(){
        // Passes this fragment as listener, so the started, failed and successful callbacks all
        // land here and in BaseFragment.
        RestDataModel.getAttendees(this);
    }

    // PROFILE ALERT
    private void showProfileAlert(){
        // The dialog is considered only when no user is stored or the stored user's profile is not
        // public.
        if (UserManager.getStoredUser() == null || !UserManager.getStoredUser().getPublic()) {
            // Check shared preferences. If user chose to hide, do nothing
            if (!EurodermApplication.getSharedPreferences().getBoolean(EurodermApplication.PREFS_SHOW_PROFILE_ALERT, false)) {
                // Alert is displayed only if user is not signed in or user's profile is not public
                View view = View.inflate(getContext(), R.layout.view_checkbox, null);
                final CheckBox checkBox = view.findViewById(R.id.checkbox);
                FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, checkBox);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.attendees);

                // The dialog is not cancelable, so it closes only through one of its two buttons.
                // Both buttons store the checkbox state under PREFS_SHOW_PROFILE_ALERT, and a
                // stored true skips the dialog on later reloads.
                builder.setMessage(R.string.alert_attendee_message)
                        .setView(view)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EurodermApplication.getSharedPreferences()
                                    .edit()
                                    .putBoolean(EurodermApplication.PREFS_SHOW_PROFILE_ALERT, checkBox.isChecked())
                                    .apply();
                            }
                        })
                        .setNegativeButton(R.string.personal_profile, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EurodermApplication.getSharedPreferences()
                                    .edit()
                                    .putBoolean(EurodermApplication.PREFS_SHOW_PROFILE_ALERT, checkBox.isChecked())
                                    .apply();

                                // The negative button also opens the user's own profile screen,
                                // with no attendee id extra.
                                startActivity(new Intent(getActivity(), PersonalProfileActivity.class));
                            }
                        }).show();
            }
        }
    }

    // MISC
    private void initValues(){
        // Reload attendees
        attendees = EurodermApplication.getDatabaseHelper().getAttendees();
        // This is a copy rather than the same list, so clearing attendeesFilter in filter cannot
        // empty attendees.
        attendeesFilter = new ArrayList<>(attendees);

        // Set adapter
        adapter = new SectionSLMAdapter(getActivity());
        // A new adapter is built on every reload; the filter text already typed is applied again
        // below.
        adapter.setSectionSLMBaseAdapter(new AttendeesAdapter());

        // recycler view
        recyclerView.setHasFixedSize(true);
        // Each reload sets a new layout manager; the divider decoration is added only once.
        recyclerView.setLayoutManager(new LayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Filtering runs after setAdapter, so the adapter exists and gets notified. Example: with
        // "mar" typed, a reload triggered by a broadcast shows only the matching attendees again
        // rather than the full list.
        filter(editText.getText().toString());
        // The RecyclerView outlives reloads, so without this check every reload would stack
        // another divider.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                    DividerItemDecoration.VERTICAL));

        // setup on item click
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Get and send attendee id to profile activity
                Attendee attendee = attendeesFilter.get(position);
                startActivity(new Intent(getActivity(), PersonalProfileActivity.class)
                        .putExtra(PersonalProfileActivity.ARG_ATTENDEE, attendee.getId()));
            }
        });

        // Runs after every completed load, so the dialog can appear on each reload until the
        // checkbox is saved as checked or the profile is public.
        showProfileAlert();
    }

    // Filter
    private void filter(String text) {
        // Clean old values
        attendeesFilter.clear();

        // Filter
        if (!text.isEmpty()) {
            // Case-insensitive substring match on first name, last name or country. Example: text
            // "Fr" becomes "fr"; an attendee from "France" is kept through the country check,
            // while "Anna Smith" from "Italy" is dropped.
            for (Attendee attendee : attendees) {
                if (attendee.getFirstName().toLowerCase().contains(text.toLowerCase()) ||
                        attendee.getLastName().toLowerCase().contains(text.toLowerCase()) ||
                        attendee.getCountry().toLowerCase().contains(text.toLowerCase())) {
                    attendeesFilter.add(attendee);
                }
            }
        } else {
            // Empty text shows every attendee, in the order the database helper returned them.
            attendeesFilter.addAll(attendees);
        }

        // Notify adapter; there is none until the first download has answered
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Recycler View Adapter
     */
    private class AttendeesAdapter implements SectionSLMAdapter.SectionSLMBaseAdapter {

        /**
         * A single headerless section holds all filtered attendees, so the section arguments are
         * ignored throughout.
         */
        @Override
        public int getNumberOfSections() {
            return 1;
        }

        @Override
        public int getNumberOfColumnsForGridInSection(int section) {
            return 0;
        }

        @Override
        public SectionSLMAdapter.LayoutType getLayoutTypeForSection(int section) {
            return SectionSLMAdapter.LayoutType.LINEAR;
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the attendee cell layout, matching the single view type 0 below.
            return new AttendeeCell(LayoutInflater.from(getContext()).inflate(R.layout.cell_attendee, parent, false), getContext());
        }

        @Override
        public int getViewType(int section, int position) {
            return 0;
        }

        @Override
        public int getNumberOfItems(int section) {
            // Read on every call, so after filter clears and refills the list, the next notify
            // picks up the new size.
            return attendeesFilter.size();
        }

        @Override
        public void setupView(RecyclerView.ViewHolder view, int section, int position) {
            ((AttendeeCell) view).setCell(attendeesFilter.get(position));
        }

        @Override
        public RecyclerView.ViewHolder getHeaderView(ViewGroup parent, int viewType) {
            // Headers are turned off by showHeaderForSection, so this returns null and
            // getHeaderViewType returns -1.
            return null;
        }

        @Override
        public boolean showHeaderForSection(int section) {
            return false;
        }

        @Override
        public void setupHeader(RecyclerView.ViewHolder view, int section) {

        }

        @Override
        public int getHeaderViewType(int section) {
            return -1;
        }
    }
}
