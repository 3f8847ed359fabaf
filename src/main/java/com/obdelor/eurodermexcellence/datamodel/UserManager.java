/*
 * Keeps the logged-in user's identity in the application's shared preferences and reads it back:
 * the username, the bearer token, the raw user JSON and a numeric role taken from that JSON. User,
 * UserEvaluatedForms and UserEvaluation are Gson-mapped shapes; every field is @Expose, so the
 * expose-only parser and plain Gson see the same fields. The JSON form of storeUser sets the role
 * before it saves the JSON, so getStoredUserType and getStoredUser reflect the same payload.
 * deleteStoredUser removes each key written here and two application keys, deletes the certificate
 * file and clears the evaluate flag on every evaluated program in the database.
 */
package com.obdelor.eurodermexcellence.datamodel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.datamodel.objects.Program;
import com.obdelor.eurodermexcellence.helper.FileDataModel;

import java.util.ArrayList;

public class UserManager {

    private static final String PREFS_USER = "PREFS_USER";
    private static final String PREFS_LOGIN_USERNAME = "PREFS_LOGIN_USERNAME";
    private static final String PREFS_LOGIN_PASSWORD = "PREFS_LOGIN_PASSWORD";
    private static final String PREFS_LOGIN_ROLE = "PREFS_LOGIN_ROLE";
    private static final String PREFS_BEARER = "PREFS_BEARER";


    /**
     * Only the username is written. The password argument is ignored and any earlier password
     * entry is removed. Each edit is committed on its own with apply(), which writes
     * asynchronously.
     */
    public static void storeUser(String username, String password) {
        EurodermApplication.getSharedPreferences().edit().putString(PREFS_LOGIN_USERNAME, username).apply();
        // The password is not kept: the bearer token stands for the login.
        EurodermApplication.getSharedPreferences().edit().remove(PREFS_LOGIN_PASSWORD).apply();
    }

    /**
     * The certificate file goes first, then each preference key. A stale role or bearer left
     * behind would make getStoredUserType or getStoredBearer still report a login.
     */
    public static void deleteStoredUser() {
        FileDataModel.deleteFile(FileDataModel.FileType.USER_CERTIFICATE, FileDataModel.CERTIFICATE_FILENAME);
        EurodermApplication.getSharedPreferences().edit().remove(PREFS_LOGIN_USERNAME).apply();
        EurodermApplication.getSharedPreferences().edit().remove(PREFS_LOGIN_PASSWORD).apply();
        EurodermApplication.getSharedPreferences().edit().remove(PREFS_USER).apply();
        EurodermApplication.getSharedPreferences().edit().remove(PREFS_LOGIN_ROLE).apply();
        EurodermApplication.getSharedPreferences().edit().remove(PREFS_BEARER).apply();
        EurodermApplication.getSharedPreferences().edit().remove(EurodermApplication.PREFS_CONGRESS_EVALUATION).apply();
        EurodermApplication.getSharedPreferences().edit().remove(EurodermApplication.PREFS_SHOW_PROFILE_ALERT).apply();
        // Every program the helper reports as evaluated has its flag set back to false and is
        // written back one at a time, so no evaluation state carries over to the next stored user.
        DatabaseHelper databaseHelper = EurodermApplication.getDatabaseHelper();
        ArrayList<Program> programs = databaseHelper.getProgramsEvaluated();
        for(Program program:programs){
            program.setEvaluate(false);
            databaseHelper.update(program);
        }

    }

    /**
     * Returns null when no username has been stored or after deleteStoredUser.
     */
    public static String getStoredUsername() {
        return EurodermApplication.getSharedPreferences().getString(PREFS_LOGIN_USERNAME, null);
    }

    /**
     * Returns null after storeUser(username, password) or deleteStoredUser, since both remove this
     * key.
     */
    public static String getStoredPassword() {
        return EurodermApplication.getSharedPreferences().getString(PREFS_LOGIN_PASSWORD, null);
    }

    public static void storeBearer(String token) {
        EurodermApplication.getSharedPreferences().edit().putString(PREFS_BEARER, token).apply();
    }

    /**
     * Returns null when no token is stored.
     */
    public static String getStoredBearer() {
        return EurodermApplication.getSharedPreferences().getString(PREFS_BEARER, null);
    }

    /**
     * The JSON is parsed only to read userType, and the role is chosen from it: "Organizer" or
     * "ORGANIZER" gives ORGANIZATOR (2), while null or any other value gives ATTENDEE (1). The
     * input must decode to a JSON object, because the parsed user is dereferenced without a null
     * check. The raw string, not the parsed object, is what gets saved.
     */
    public static void storeUser(String userJson) {
        User user = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(userJson, User.class);
        if (user.getUserType() != null && user.getUserType()
                                              .equalsIgnoreCase("organizer")) {
            EurodermApplication.getSharedPreferences()
                               .edit()
                               .putInt(PREFS_LOGIN_ROLE, UserType.ORGANIZATOR.value)
                               .apply();
        } else {
            EurodermApplication.getSharedPreferences()
                               .edit()
                               .putInt(PREFS_LOGIN_ROLE, UserType.ATTENDEE.value)
                               .apply();
        }
        EurodermApplication.getSharedPreferences().edit().putString(PREFS_USER, userJson).apply();
    }

    /**
     * Overwrites only the stored JSON and leaves the saved role as it was, so changing userType
     * through this path does not change getStoredUserType.
     */
    public static void storeUser(User user) {
        EurodermApplication.getSharedPreferences().edit().putString(PREFS_USER, new Gson().toJson(user)).apply();
    }

    public class User {

        @Expose
        private String userId;
        @Expose
        private String title;
        @Expose
        private String firstName;
        @Expose
        private String lastName;
        @Expose
        private String email;
        @Expose
        private String eventtingId;
        @Expose
        private String userType;
        @Expose
        private String institution;
        @Expose
        private ArrayList<String> participationYear;
        @Expose
        private String city;
        @Expose
        private String country;
        /**
         * These Boolean wrappers stay null when the JSON omits the key, so unboxing them directly
         * can throw.
         */
        @Expose
        private Boolean hasCertificate;
        @Expose
        private Boolean isPublic;
        @Expose
        private Boolean hasEvaluated;

        public String getUserId() {
            return userId;
        }

        public String getTitle() {
            return title;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getEventtingId() {
            return eventtingId;
        }

        public String getUserType() {
            return userType;
        }

        public String getInstitution() {
            return institution;
        }

        public ArrayList<String> getParticipationYear() {
            return participationYear;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public Boolean getHasCertificate() {
            return hasCertificate;
        }

        /**
         * setPublic changes only this in-memory object. Call storeUser(User) to persist the
         * change.
         */
        public Boolean getPublic() {
            return isPublic;
        }

        public void setPublic(Boolean aPublic) {
            isPublic = aPublic;
        }

        public Boolean getHasEvaluated() {
            return hasEvaluated;
        }
    }

    /**
     * The list is null when the JSON has no evaluatedForms key.
     */
    public class UserEvaluatedForms {

        @Expose
        private ArrayList<UserEvaluation> evaluatedForms;

        public ArrayList<UserEvaluation> getEvaluatedForms() {
            return evaluatedForms;
        }
    }

    public class UserEvaluation {
        @Expose
        private String formId;
        /**
         * A primitive field, so a missing key reads as false rather than null.
         */
        @Expose
        private boolean hasEvaluated;

        public String getFormId() {
            return formId;
        }

        public boolean isHasEvaluated() {
            return hasEvaluated;
        }
    }

    /**
     * The value field is the int stored under the role key. It must stay non-zero and distinct,
     * because getStoredUserType treats 0, the default for a missing key, as no role.
     */
    public enum UserType {

        ATTENDEE(1),
        ORGANIZATOR(2);

        public int value;

        UserType(int val) {
            value = val;
        }
    }

    /**
     * Returns null when no user JSON is stored. Otherwise it parses a fresh User on each call, so
     * edits to a returned object are not saved unless passed to storeUser(User).
     */
    public static User getStoredUser() {
        String userJson = EurodermApplication.getSharedPreferences().getString(PREFS_USER, null);
        User user = null;
        if (userJson != null) {
            user = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                                    .create()
                                    .fromJson(userJson, User.class);
        }
        return user;
    }

    /**
     * A stored 2 gives ORGANIZATOR and a stored 1 gives ATTENDEE. The default 0 (no role saved) or
     * any other number gives null, so callers must handle null.
     */
    public static UserType getStoredUserType() {
        UserType userType = null;
        int role = EurodermApplication.getSharedPreferences().getInt(PREFS_LOGIN_ROLE, 0);
        if (role == UserType.ATTENDEE.value) {
            userType = UserType.ATTENDEE;
        } else if (role == UserType.ORGANIZATOR.value) {
            userType = UserType.ORGANIZATOR;
        }
        return userType;
    }
}
