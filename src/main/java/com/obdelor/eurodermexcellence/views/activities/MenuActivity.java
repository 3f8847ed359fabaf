/*
 * Main screen that hosts a navigation drawer of content sections and swaps the matching fragment
 * into a single container. initArrays builds two parallel arrays from the stored login state and
 * user type: string resource ids for the drawer rows, and fragment classes at the same positions,
 * with the final row acting as login or logout. Startup and drawer clicks both go through
 * changeToSectionIndex, which sets the toolbar title, shows the refresh button on the program,
 * speakers, attendees and notes sections, builds the fragment and replaces the container after
 * clearing the back stack. currentView remembers the shown index so the refresh button can send an
 * EVENT_UPDATE local broadcast, and an EVENT_PICTURE broadcast reloads the profile image.
 */
package com.obdelor.eurodermexcellence.views.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.UserManager;
import com.obdelor.eurodermexcellence.helper.FontManager;
import com.obdelor.eurodermexcellence.helper.ItemClickSupport;
import com.obdelor.eurodermexcellence.views.cells.GeneralCell;
import com.obdelor.eurodermexcellence.views.fragments.AlumniFragment;
import com.obdelor.eurodermexcellence.views.fragments.AttendeesFragment;
import com.obdelor.eurodermexcellence.views.fragments.HomeFragment;
import com.obdelor.eurodermexcellence.views.fragments.ImpressumFragment;
import com.obdelor.eurodermexcellence.views.fragments.MyNotesFragment;
import com.obdelor.eurodermexcellence.views.fragments.PresidentLetterFragment;
import com.obdelor.eurodermexcellence.views.fragments.ProgramFragment;
import com.obdelor.eurodermexcellence.views.fragments.ScanFragment;
import com.obdelor.eurodermexcellence.views.fragments.ScientificCommitteeFragment;
import com.obdelor.eurodermexcellence.views.fragments.SpeakersFragment;
import com.obdelor.eurodermexcellence.views.fragments.VenueFragment;

public class MenuActivity extends BaseActivity {

    /**
     * Drawer positions for the logged-out list. The click handler reads PROGRAM, SPEAKERS,
     * ATTENDEES and ALUMNI from here to decide which rows need a login. Each value equals the
     * constant's ordinal.
     */
    private enum Tabs {
        HOME(0),
        PROGRAM(1),
        PRESIDENT_LETTER(2),
        SCIENTIFIC_COMMITTEE(3),
        SPEAKERS(4),
        ATTENDEES(5),
        ALUMNI(6),
        VENUE(7),
        WHAT_IS_EDF(8),
        LOGIN(9);

        private int value;

        Tabs(int value) {
            this.value = value;
        }
    }

    /**
     * Positions in the organizer list, where the scan row is inserted first, so every shared
     * section sits one place later than in Tabs. changeToSectionIndex and rightBarButtonPressed
     * use these when the stored user is an organizer.
     */
    private enum TabsOrganizer {
        SCAN_ATTENDEE(0),
        HOME(1),
        PROGRAM(2),
        PRESIDENT_LETTER(3),
        SCIENTIFIC_COMMITTEE(4),
        SPEAKERS(5),
        ATTENDEES(6),
        ALUMNI(7),
        VENUE(8),
        WHAT_IS_EDF(9),
        MY_NOTES(10),
        LOGOUT(11);

        private int value;

        TabsOrganizer(int value) {
            this.value = value;
        }
    }

    /**
     * Positions used by the non-organizer branches of changeToSectionIndex and
     * rightBarButtonPressed, for logged-in users and logged-out users alike. The first nine
     * entries match Tabs.
     */
    private enum TabsLogin {
        HOME(0),
        PROGRAM(1),
        PRESIDENT_LETTER(2),
        SCIENTIFIC_COMMITTEE(3),
        SPEAKERS(4),
        ATTENDEES(5),
        ALUMNI(6),
        VENUE(7),
        WHAT_IS_EDF(8),
        MY_NOTES(9),
        LOGOUT(10);

        private int value;

        TabsLogin(int value) {
            this.value = value;
        }
    }

    private DrawerLayout drawerLayout;
    private LinearLayout userProfileContainer;
    /**
     * String resource ids of the drawer rows, rebuilt by initArrays. The adapter reads this array
     * directly, so notifyDataSetChanged must follow any rebuild.
     */
    private Integer[] sectionTitles;
    /**
     * Fragment classes indexed like sectionTitles. The trailing login or logout row is never used
     * as an index here because the click handler intercepts it.
     */
    private Class<?>[] sectionClasses;
    private NavigationMenuAdapter adapter;
    /**
     * Index of the section last passed to changeToSectionIndex. rightBarButtonPressed compares it
     * with the enum positions to decide whether to broadcast a refresh.
     */
    private int currentView = 0;
    private TextView nameTextView;
    private ImageView profileImageView;
    /**
     * Id inserted into the profile picture URL. showStoredUser sets it and leaves it unchanged
     * when the stored user has none.
     */
    private String eventtingId = "";

    /**
     * Local broadcast action that makes this activity reload the profile image.
     */
    public static final String EVENT_PICTURE = "EVENT_PICTURE";

    /**
     * Reloads the profile image on every EVENT_PICTURE broadcast and ignores any extras. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getImageProfile();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Stays registered for the activity's lifetime. onDestroy removes it so the manager does
        // not keep a reference to a destroyed activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                this.messageReceiver, new IntentFilter(EVENT_PICTURE));

        initToolbar();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        userProfileContainer = (LinearLayout) findViewById(R.id.userProfileContainer);
        profileImageView = (ImageView) findViewById(R.id.profileImageView);
        TextView typeTextView = (TextView) findViewById(R.id.typeTextView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.BOLD, typeTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, nameTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, versionTextView);
        // The activity itself is the listener, and onClick opens the personal profile when this
        // container is tapped.
        userProfileContainer.setOnClickListener(this);
        // The version label shows the installed versionName. If the lookup fails, the label keeps
        // its layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionTextView.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Must run after the views above are found, because it toggles userProfileContainer and,
        // when logged in, fills nameTextView and loads profileImageView. It must also run before
        // the adapter exists, since getItemCount reads sectionTitles.
        initArrays();
        adapter = new NavigationMenuAdapter();
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        // On a drawer tap, the last row logs out or opens LoginActivity, login-only rows are
        // blocked while logged out, and every other row switches section.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // For an organizer there are 12 titles, so position 11 is logout; logged out there
                // are 10, so position 9 is login.
                if (position == sectionTitles.length - 1) {
                    /**
                     * last item is the login or logout button
                     */
                    if (UserManager.getStoredUsername() != null) {
                        // The order matters. The stored user is cleared first so initArrays picks
                        // the logged-out lists, then the adapter redraws with the shorter array,
                        // then the home section at index 0 is shown.
                        UserManager.deleteStoredUser();
                        initArrays();
                        adapter.notifyDataSetChanged();
                        currentView = 0;
                        changeToSectionIndex(0);
                    } else {
                        startActivity(new Intent(MenuActivity.this, LoginActivity.class));
                    }
                } else {
                    // These positions come from Tabs, the logged-out layout, which is the only
                    // case where this check can block. A logged-in user always falls through to
                    // the section switch.
                    if (position == Tabs.PROGRAM.value ||
                            position == Tabs.ATTENDEES.value ||
                            position == Tabs.SPEAKERS.value ||
                            position == Tabs.ALUMNI.value) {
                        /**
                         * if user selected a tab above but don't have access then request him to log in
                         */
                        if (UserManager.getStoredUsername() == null) {
                            // The section is not changed, and currentView keeps its previous
                            // value.
                            showMessage(R.string.login, R.string.error_not_login);
                        } else {
                            currentView = position;
                            changeToSectionIndex(position);
                        }
                    } else {
                        currentView = position;
                        changeToSectionIndex(position);
                    }
                }
            }
        });

        // The toggle is only registered as a drawer listener. Its overrides just call super and
        // its indicator is disabled below, so the toolbar navigation icon set afterwards is what
        // opens the drawer.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // The base toolbar's left button is hidden; the navigation icon set next takes its place.
        leftBarButton.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.menu_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });


        // Organizers start at index 1 because index 0 is their scan row. Everyone else starts at
        // home, index 0.
        if (UserManager.getStoredUsername() != null &&
                UserManager.getStoredUserType() != null &&
                UserManager.getStoredUserType() == UserManager.UserType.ORGANIZATOR) {
            currentView = 1;
            changeToSectionIndex(1);
        } else {
            currentView = 0;
            changeToSectionIndex(0);
        }
    }

    @Override
    protected void onDestroy() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                this.messageReceiver);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == userProfileContainer) {
            Intent profile = new Intent(this, PersonalProfileActivity.class);
            startActivity(profile);
        }
    }

    @Override
    protected void rightBarButtonPressed() {
        // Every branch sends the same EVENT_UPDATE action with no extras, and the branches only
        // decide whether to send at all. Receivers must tell sections apart themselves, since the
        // intent carries nothing but the action.
        super.rightBarButtonPressed();
        // The enum is chosen by the same organizer test as in changeToSectionIndex, so the
        // positions checked here are exactly the ones that showed the refresh button.
        if (UserManager.getStoredUsername() != null &&
                UserManager.getStoredUserType() != null &&
                UserManager.getStoredUserType() == UserManager.UserType.ORGANIZATOR) {

            /**
             * ORGANIZATOR
             */
            if (currentView == MenuActivity.TabsOrganizer.PROGRAM.value) {
                /**
                 * UPDATE PROGRAM TAB
                 */
                Intent intent = new Intent("EVENT_UPDATE");
                // For an organizer PROGRAM is 2, so with currentView 2 this broadcast goes out;
                // with currentView 1 (home), nothing is sent.
                LocalBroadcastManager.getInstance(MenuActivity.this).sendBroadcast(intent);

            } else if (currentView == MenuActivity.TabsOrganizer.SPEAKERS.value) {
                /**
                 * UPDATE SPEAKERS TAB
                 */
                Intent intent = new Intent("EVENT_UPDATE");
                LocalBroadcastManager.getInstance(MenuActivity.this).sendBroadcast(intent);

            } else if (currentView == MenuActivity.TabsOrganizer.ATTENDEES.value) {
                /**
                 * UPDATE ATTENDEES TAB
                 */
                Intent intent = new Intent("EVENT_UPDATE");
                LocalBroadcastManager.getInstance(MenuActivity.this).sendBroadcast(intent);

            } else if (currentView == MenuActivity.TabsOrganizer.MY_NOTES.value) {
                /**
                 * UPDATE MY_NOTES TAB
                 */
                Intent intent = new Intent("EVENT_UPDATE");
                LocalBroadcastManager.getInstance(MenuActivity.this).sendBroadcast(intent);

            }

        } else {

        /**
         * LOGIN
         */
        if (currentView == MenuActivity.TabsLogin.PROGRAM.value) {
            /**
             * UPDATE PROGRAM TAB
             */
            Intent intent = new Intent("EVENT_UPDATE");
            // This branch also runs when nobody is logged in. The Tabs and TabsLogin positions for
            // program, speakers and attendees are the same: 1, 4 and 5.
            LocalBroadcastManager.getInstance(MenuActivity.this).sendBroadcast(intent);

        } else if (currentView == MenuActivity.TabsLogin.SPEAKERS.value) {
            /**
             * UPDATE SPEAKERS TAB
             */
            Intent intent = new Intent("EVENT_UPDATE");
            LocalBroadcastManager.getInstance(MenuActivity.this).sendBroadcast(intent);

        } else if (currentView == MenuActivity.TabsLogin.ATTENDEES.value) {
            /**
             * UPDATE ATTENDEES TAB
             */
            Intent intent = new Intent("EVENT_UPDATE");
            LocalBroadcastManager.getInstance(MenuActivity.this).sendBroadcast(intent);

        } else if (currentView == MenuActivity.TabsLogin.MY_NOTES.value) {
            /**
             * UPDATE MY_NOTES TAB
             */
            Intent intent = new Intent("EVENT_UPDATE");
            LocalBroadcastManager.getInstance(MenuActivity.this).sendBroadcast(intent);

        }

        }
    }

    /**
     * Shows the stored user's name in the drawer header and refreshes the picture. The name is
     * built from whichever parts exist: first A and last B give "A B", a missing first name gives
     * " B" with a leading space, and no user gives an empty label.
     */
    private void showStoredUser() {
        String data = "";
        UserManager.User user = UserManager.getStoredUser();
        if (user != null) {
            if (user.getFirstName() != null) data += user.getFirstName();
            if (user.getLastName() != null) data += " " + user.getLastName();
            if (user.getEventtingId() != null) eventtingId = user.getEventtingId();
        }

        nameTextView.setText(data);
        // Runs after eventtingId is updated, so the URL uses the current user's id.
        getImageProfile();
    }

    /**
     * Called from showStoredUser and from the EVENT_PICTURE receiver. The memory and disk caches are
     * skipped, so every call fetches the image again.
     */
    private void getImageProfile() {
        /**
         * load profile image without caching so a changed picture shows at once
         */
        Glide
                .with(this)
                .load(String.format(getString(R.string.profile_picture_host) + "api/ProfilePicture/File/%s?token=YOUR_PROFILE_PICTURE_TOKEN",
                        eventtingId))
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerInside()
                .into(profileImageView);
    }

    /**
     * Rebuilds sectionTitles and sectionClasses from the stored username and user type, and
     * callers must refresh the adapter afterwards. Organizers get 12 titles and 11 classes, other
     * logged-in users 11 and 10, and logged-out users 10 and 10. In each case the final title is
     * the login or logout row, which never reaches changeToSectionIndex.
     */
    private void initArrays() {
        if (UserManager.getStoredUsername() != null) {
            /**
             * user must be login in order to have access to other tabs
             */
            showStoredUser();
            userProfileContainer.setVisibility(View.VISIBLE);
            if (UserManager.getStoredUserType() != null &&
                    UserManager.getStoredUserType() == UserManager.UserType.ORGANIZATOR) {
                sectionTitles = new Integer[] {
                        R.string.scan_attendee,
                        R.string.home,
                        R.string.program,
                        R.string.president_letter,
                        R.string.scientific_committee,
                        R.string.speakers,
                        R.string.attendees,
                        R.string.alumni,
                        R.string.venue,
                        R.string.what_is_the_edf,
                        R.string.my_notes,
                        R.string.logout
                };
            } else {
                sectionTitles = new Integer[] {
                        R.string.home,
                        R.string.program,
                        R.string.president_letter,
                        R.string.scientific_committee,
                        R.string.speakers,
                        R.string.attendees,
                        R.string.alumni,
                        R.string.venue,
                        R.string.what_is_the_edf,
                        R.string.my_notes,
                        R.string.logout
                };
            }
        } else {
            // The header is hidden while logged out, so its old name text needs no update.
            userProfileContainer.setVisibility(View.GONE);
            sectionTitles = new Integer[] {
                    R.string.home,
                    R.string.program,
                    R.string.president_letter,
                    R.string.scientific_committee,
                    R.string.speakers,
                    R.string.attendees,
                    R.string.alumni,
                    R.string.venue,
                    R.string.what_is_the_edf,
                    R.string.login
            };
        }

        // Classes are picked with the same organizer test as the titles, which keeps both arrays
        // aligned by index.
        if (UserManager.getStoredUsername() != null &&
                UserManager.getStoredUserType() != null &&
                UserManager.getStoredUserType() == UserManager.UserType.ORGANIZATOR) {
            sectionClasses= new Class[] {
                    ScanFragment.class,
                    HomeFragment.class,
                    ProgramFragment.class,
                    PresidentLetterFragment.class,
                    ScientificCommitteeFragment.class,
                    SpeakersFragment.class,
                    AttendeesFragment.class,
                    AlumniFragment.class,
                    VenueFragment.class,
                    ImpressumFragment.class,
                    MyNotesFragment.class
            };
        } else {
            sectionClasses = new Class[] {
                    HomeFragment.class,
                    ProgramFragment.class,
                    PresidentLetterFragment.class,
                    ScientificCommitteeFragment.class,
                    SpeakersFragment.class,
                    AttendeesFragment.class,
                    AlumniFragment.class,
                    VenueFragment.class,
                    ImpressumFragment.class,
                    MyNotesFragment.class
            };
        }
    }

    /**
     * Shows the section at index, which must be valid for both sectionTitles and sectionClasses;
     * callers set currentView to the same index. It sets the title, the refresh button visibility
     * and the scan title override, then replaces the container with a fresh fragment instance.
     */
    private void changeToSectionIndex(int index) {

        // Set before the fragment is built, so the title changes even if instantiation fails
        // below.
        titleTextView.setText(sectionTitles[index]);
        // The same index means different sections per list: 2 is PROGRAM for organizers but
        // PRESIDENT_LETTER otherwise, so the enum is chosen by user type.
        if (UserManager.getStoredUsername() != null &&
                UserManager.getStoredUserType() != null &&
                UserManager.getStoredUserType() == UserManager.UserType.ORGANIZATOR) {

            /**
             * ORGANIZATOR
             */
            if (index == MenuActivity.TabsOrganizer.PROGRAM.value ||
                    index == MenuActivity.TabsOrganizer.SPEAKERS.value ||
                    index == MenuActivity.TabsOrganizer.ATTENDEES.value ||
                    index == MenuActivity.TabsOrganizer.MY_NOTES.value) {
                rightBarButton.setVisibility(View.VISIBLE);

                // Shown on the same four sections for which rightBarButtonPressed sends
                // EVENT_UPDATE.
                rightBarButton.setImageResource(R.drawable.update_icon_sgdv);
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the toolbar layout.
                rightBarButton.setVisibility(View.INVISIBLE);
            }

        } else {

            /**
             * LOGIN
             */
            if (index == MenuActivity.TabsLogin.PROGRAM.value ||
                    index == MenuActivity.TabsLogin.SPEAKERS.value ||
                    index == MenuActivity.TabsLogin.ATTENDEES.value ||
                    index == MenuActivity.TabsLogin.MY_NOTES.value) {
                rightBarButton.setVisibility(View.VISIBLE);

                rightBarButton.setImageResource(R.drawable.update_icon_sgdv);
            } else {
                rightBarButton.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * scan
         */
        if (UserManager.getStoredUsername() != null &&
                UserManager.getStoredUserType() != null &&
                UserManager.getStoredUserType() == UserManager.UserType.ORGANIZATOR &&
                index == MenuActivity.TabsOrganizer.SCAN_ATTENDEE.value)
            titleTextView.setText(R.string.scan);



        // The fragment is created by reflection through its public no-argument constructor. Any
        // failure is only logged and leaves fragment null.
        Fragment fragment = null;
        try {
            fragment = (Fragment) sectionClasses[index].getConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every section gets an empty arguments bundle.
        Bundle bundle = new Bundle();
        if (fragment != null) {
            fragment.setArguments(bundle);
        }
        // Clears the whole back stack, so after a section switch Back has no earlier fragments to
        // return to.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            // Tagged with the class's canonical name, so the current section can be looked up by
            // tag.
            transaction.replace(R.id.fragmentContainer, fragment, fragment.getClass().getCanonicalName());
        }
        // Committed even when fragment is null. The transaction is then empty, and the previous
        // section stays on screen under the new title.
        transaction.commit();
        // Also called at startup, when the drawer is already closed.
        drawerLayout.closeDrawers();
    }

    /**
     * Renders one GeneralCell per entry of the activity's current sectionTitles. It holds no data
     * of its own, so rebuilding the arrays only needs notifyDataSetChanged.
     */
    private class NavigationMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_general, parent, false);

            return new GeneralCell(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GeneralCell cell = (GeneralCell)holder;
            // Passes the stored string resource id, not resolved text.
            cell.setCell(sectionTitles[position]);
        }

        @Override
        public int getItemCount() {
            return sectionTitles.length;
        }
    }
}
