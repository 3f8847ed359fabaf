/*
 * Runs one backend operation per intent on the IntentService worker thread and reports the
 * outcome. onHandleIntent sets the shared db field, then call builds and sends the request through
 * DataRest. For a 2xx answer, store writes the data into the database, UserManager,
 * CongressManager, shared preferences or a file. A broadcast to RestDataModel always follows,
 * carrying the ok flag, the status code and an optional result. store may itself call call and
 * store again, as GET_NOTES does to fetch missing programmes before the broadcast goes out.
 */
package com.obdelor.eurodermexcellence.datamodel;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.objects.Attendee;
import com.obdelor.eurodermexcellence.datamodel.objects.Day;
import com.obdelor.eurodermexcellence.datamodel.objects.Note;
import com.obdelor.eurodermexcellence.datamodel.objects.NoteImage;
import com.obdelor.eurodermexcellence.datamodel.objects.Program;
import com.obdelor.eurodermexcellence.datamodel.objects.Speaker;
import com.obdelor.eurodermexcellence.helper.FileDataModel;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Runs one RestDataModel operation against the backend, stores the answer where the screens read
 * it and broadcasts the outcome to RestDataModel.
 */
public class RestDownloadService extends IntentService {

    /**
     * Intent extra keys: the operation is a serialized DownloadOperation, and the parameters must
     * be a HashMap<String, Object>.
     */
    public static final String ARG_OPERATION = "com.obdelor.eurodermexcellence.datamodel.RestDownloadService.ARG_OPERATION";
    public static final String ARG_PARAMETERS = "com.obdelor.eurodermexcellence.datamodel.RestDownloadService.ARG_PARAMETERS";

    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    /**
     * Assigned at the start of every onHandleIntent, before call and store, because store and
     * every helper below use it.
     */
    private DatabaseHelper db;

    public RestDownloadService() {
        super("RestDownloadService");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        DownloadOperation operation = (DownloadOperation) intent.getSerializableExtra(ARG_OPERATION);
        HashMap<String, Object> params = (HashMap<String, Object>) intent.getSerializableExtra(ARG_PARAMETERS);
        // With no parameters, the map is empty and every request body is "{}".
        if (params == null) params = new HashMap<>();
        // Must be set before store runs; the helper methods read this field rather than taking it
        // as an argument.
        db = EurodermApplication.getDatabaseHelper();

        DataResponse response = call(operation, params);
        // Only 2xx counts as success; for example, 204 is ok while 304 or 401 skip storing and are
        // reported as not ok.
        boolean ok = response.getStatusCode() >= 200 && response.getStatusCode() < 300;
        Serializable result = null;
        if (ok) {
            try {
                // If parsing or storing throws, the answer counts as failed and result stays null,
                // but the broadcast below still goes out.
                result = store(operation, params, response);
            } catch (Exception e) {
                Log.e("REST", "Cannot store the answer of " + operation, e);
                ok = false;
            }
        }

        // Sent for every operation and outcome, so a listener always hears back; result is
        // non-null only for GET_ACTIVE_POLL (the poll URLs) and POST_NOTE (the stored note).
        sendBroadcast(new Intent(this, RestDataModel.class)
                .putExtra("BROADCAST_DOWNLOAD_URL", operation)
                .putExtra("BROADCAST_ARG_DOWNLOAD_EVENT", 0)
                .putExtra("BROADCAST_ARG_DOWNLOAD_PARSE_OK", ok)
                .putExtra("BROADCAST_ARG_DOWNLOAD_RESPONSE_CODE", response.getStatusCode())
                .putExtra("BROADCAST_ARG_DOWNLOAD_RESULT", result));
    }

    /**
     * Sends the operation's request; bodies are the parameters as JSON, user calls carry the bearer.
     */
    private DataResponse call(DownloadOperation operation, HashMap<String, Object> params) {
        // Paths are appended directly, so the base URL must end with "/".
        String base = getString(R.string.base_url);
        // The body is built for every operation, but only the POST cases send it;
        // PUT_PROFILE_IMAGE and POST_NOTE take their bodies from the application instead.
        String body = new JSONObject(params).toString();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        // Any stored bearer is sent on every request, including the login itself.
        if (UserManager.getStoredBearer() != null) {
            headers.put("Authorization", "Bearer " + UserManager.getStoredBearer());
        }

        switch (operation) {
            case POST_LOGIN: return DataRest.post(base + "api/login", body, headers);
            case POST_FORGOT_PASSWORD: return DataRest.post(base + "api/password/forgot", body, headers);
            case GET_USER: return DataRest.get(base + "api/user", headers);
            case GET_PROGRAMS: return DataRest.get(base + "api/programs", headers);
            // The id goes into the path, so it is URI-encoded; a "/" inside it becomes %2F instead
            // of adding a path segment. The parameter must be a String under "session".
            case GET_PROGRAM_SESSION: return DataRest.get(base + "api/programs/" + Uri.encode((String) params.get("session")), headers);
            case GET_SPEAKERS: return DataRest.get(base + "api/speakers", headers);
            case GET_ATTENDEES: return DataRest.get(base + "api/attendees", headers);
            case POST_USER_PUBLIC: return DataRest.post(base + "api/user/public", body, headers);
            case GET_CONGRESS: return DataRest.get(base + "api/congress", headers);
            case GET_CHECK_EVALUATIONS_LIST: return DataRest.get(base + "api/user/evaluations", headers);
            case POST_CONFIRM_ATTENDANCE_CONGRESS: return DataRest.post(base + "api/attendance", body, headers);
            case GET_HAS_EVALUATED_FORM: return DataRest.get(base + "api/user/evaluations/" + Uri.encode((String) params.get("formId")), headers);
            case GET_CERTIFICATION: return DataRest.get(base + "api/user/certificate", headers);
            case PUT_PROFILE_IMAGE:
                // The body is the image held by the application, sent as {"image": ...}, not the
                // parameters map.
                return DataRest.put(base + "api/users/" + Uri.encode((String) params.get("username")) + "/picture",
                        new JSONObject(Collections.singletonMap("image", EurodermApplication.getBase64Image())).toString(), headers);
            case DELETE_PROFILE_IMAGE: return DataRest.delete(base + "api/users/" + Uri.encode((String) params.get("username")) + "/picture", headers);
            case POST_PUSH_NOTIFICATION: return DataRest.post(base + "api/push", body, headers);
            case POST_NOTE: return DataRest.post(base + "api/notes", EurodermApplication.getParamsPostNote(), headers);
            case GET_NOTES: return DataRest.get(base + "api/notes", headers);
            case POST_DELETE_NOTES: return DataRest.post(base + "api/notes/delete", body, headers);
            // Every operation without its own case, including GET_ACTIVE_POLL, requests the active
            // polls.
            default: return DataRest.get(base + "api/polls/active", headers);
        }
    }

    /**
     * Stores a successful answer; returns the listener's result, throws when the answer is unusable.
     */
    private Serializable store(DownloadOperation operation, HashMap<String, Object> params, DataResponse response) throws IOException {
        // Holds the raw answer text; GET_CERTIFICATION reads the response stream instead.
        String json = response.getJsonString();
        switch (operation) {
            case POST_LOGIN: {
                // A missing "token" makes getAsString fail, and onHandleIntent then reports the
                // login as not ok. The credentials stored come from the request parameters, not
                // from the answer.
                String bearer = JsonParser.parseString(json).getAsJsonObject().get("token").getAsString();
                UserManager.storeUser((String) params.get("username"), (String) params.get("password"));
                UserManager.storeBearer(bearer);
                break;
            }
            case GET_USER:
                // The user JSON is stored as trimmed text, not parsed here.
                UserManager.storeUser(json.trim());
                break;
            case GET_SPEAKERS: {
                ArrayList<String> ids = new ArrayList<>();
                // Syncs speakers: each one in the answer is inserted and its id collected, and
                // speakers whose ids are not in the answer are then removed.
                for (Speaker speaker : gson.fromJson(json, Speaker[].class)) {
                    db.insert(speaker);
                    ids.add(speaker.getId());
                }
                db.deleteSpeakersNotInList(ids);
                break;
            }
            case GET_PROGRAMS: {
                ArrayList<String> ids = new ArrayList<>();
                for (Program program : gson.fromJson(json, Program[].class)) {
                    // Top-level programmes get their day from their start date and no parent;
                    // storeProgram adds the ids of their children too, so children survive the
                    // delete below.
                    storeProgram(program, dayIdOf(program), null, ids);
                }
                db.deleteProgramsNotInList(ids);
                break;
            }
            case GET_PROGRAM_SESSION: {
                Program program = gson.fromJson(json, Program.class);
                Program stored = db.getProgram(program.getId());
                // A single session keeps the day and parent it already has when stored, so a child
                // session is not turned into a top-level one. Its id list is thrown away, so
                // nothing is deleted.
                storeProgram(program, stored != null ? stored.getDayId() : dayIdOf(program),
                        stored != null ? stored.getParentId() : null, new ArrayList<String>());
                break;
            }
            case GET_ATTENDEES: {
                ArrayList<String> ids = new ArrayList<>();
                for (Attendee attendee : gson.fromJson(json, Attendee[].class)) {
                    db.insert(attendee);
                    ids.add(attendee.getId());
                }
                db.deleteAttendeesNotInList(ids);
                break;
            }
            case GET_CONGRESS:
                CongressManager.storeCongress(json.trim());
                break;
            case GET_CHECK_EVALUATIONS_LIST: {
                // the list is complete: programmes missing from it are not evaluated
                for (Program program : db.getProgramsEvaluated()) {
                    program.setEvaluate(false);
                    db.update(program);
                }
                UserManager.UserEvaluatedForms forms = gson.fromJson(json, UserManager.UserEvaluatedForms.class);
                for (UserManager.UserEvaluation evaluation : forms.getEvaluatedForms()) {
                    Program program = db.getProgram(evaluation.getFormId());
                    // Evaluated forms whose id matches no stored programme are skipped.
                    if (program != null) {
                        program.setEvaluate(evaluation.isHasEvaluated());
                        db.update(program);
                    }
                }
                break;
            }
            case GET_HAS_EVALUATED_FORM: {
                UserManager.UserEvaluation evaluation = gson.fromJson(json, UserManager.UserEvaluation.class);
                // The congress-wide evaluation answer goes to shared preferences, not to a
                // programme row.
                EurodermApplication.getSharedPreferences().edit()
                        .putBoolean(EurodermApplication.PREFS_CONGRESS_EVALUATION, evaluation.isHasEvaluated()).apply();
                break;
            }
            case GET_CERTIFICATION: {
                InputStream in = response.getInputStream();
                // A response without a stream is treated as a failed download.
                if (in == null) throw new IOException("The certificate is not a document");
                try {
                    if (FileDataModel.storeStream(in, FileDataModel.FileType.USER_CERTIFICATE, FileDataModel.CERTIFICATE_FILENAME) == null) {
                        throw new IOException("Cannot store the certificate");
                    }
                } finally {
                    // Closed in finally, so the stream is released even when storing throws.
                    in.close();
                }
                break;
            }
            case GET_ACTIVE_POLL: {
                ArrayList<String> urls = new ArrayList<>();
                for (JsonElement poll : JsonParser.parseString(json).getAsJsonArray()) {
                    // The answer must be an array of objects that each have a "url"; the URLs are
                    // collected in order and become the broadcast result.
                    urls.add(poll.getAsJsonObject().get("url").getAsString());
                }
                return urls;
            }
            case GET_NOTES: {
                ArrayList<String> ids = new ArrayList<>();
                boolean programsMissing = false;
                for (Note note : gson.fromJson(json, Note[].class)) {
                    storeNote(note);
                    ids.add(note.getId());
                    // True as soon as any note refers to a programme id that has no stored row.
                    programsMissing |= db.getProgram(note.getEventId()) == null;
                }
                // Runs after the loop, so notes in the answer are kept and every other stored note
                // is deleted with its images.
                keepNotes(ids);
                // the notes list shows each note's programme: fetch the programme when it is not synced yet
                if (programsMissing) {
                    // Runs synchronously on the same worker thread, so the programmes are stored
                    // before the broadcast reports the notes.
                    store(DownloadOperation.GET_PROGRAMS, params, call(DownloadOperation.GET_PROGRAMS, params));
                }
                break;
            }
            case POST_NOTE: {
                Note note = gson.fromJson(json, Note.class);
                storeNote(note);
                // The stored note becomes the broadcast result.
                return note;
            }
            case POST_DELETE_NOTES: {
                ArrayList<String> ids = new ArrayList<>();
                for (Note note : db.getNotes()) {
                    // Deletion is mirrored locally: every stored note is kept except the one whose
                    // id equals the "noteId" parameter.
                    if (!note.getId().equals(params.get("noteId"))) ids.add(note.getId());
                }
                keepNotes(ids);
                break;
            }
            default:
                // the other answers carry nothing to store
                break;
        }
        // Operations with nothing to hand back report a null result.
        return null;
    }

    /**
     * The id of the day of the programme's start ("yyyy/MM/dd" in CET), reusing that date's row.
     */
    private String dayIdOf(Program program) {
        // The day is computed in CET, so a start at 23:30 UTC in winter falls under the next day's
        // text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("CET"));
        String text = format.format(program.getStartDate());
        // Linear scan over all days, and the first day with the same text wins. If none matches, a
        // new Day row is inserted and the id returned by db.insert is used.
        for (Day day : db.getDays()) {
            if (day.getDay().equals(text)) return day.getId();
        }
        return db.insert(new Day("", text));
    }

    /**
     * Stores the programme, its speaker links and its children; collects the stored ids.
     */
    private void storeProgram(Program program, String dayId, String parentId, ArrayList<String> ids) {
        // Read before the insert below overwrites the row, so the user's evaluated flag survives a
        // resync; the answer itself never sets it.
        Program stored = db.getProgram(program.getId());
        ArrayList<Program> children = program.getChildrenEvents() != null ? program.getChildrenEvents() : new ArrayList<Program>();
        program.setDayId(dayId);
        program.setParentId(parentId);
        // Only a top-level programme with at least one child is a category; children never are.
        program.setCategory(parentId == null && !children.isEmpty());
        program.setEvaluate(stored != null && stored.getEvaluate());
        // The event type is stored flat as its uuid, or null when the answer has no type.
        program.setEventTypeText(program.getEventType() != null ? program.getEventType().getUuid() : null);
        db.insert(program);
        ids.add(program.getId());

        // Speaker links are replaced, not merged: the old links are cleared, then the ones in this
        // answer are added.
        db.deleteSpeakersForProgram(program.getId());
        if (program.getSpeakers() != null) {
            for (Speaker speaker : program.getSpeakers()) db.setSpeakerForProgram(speaker.getId(), program.getId());
        }
        // Children get no day and this programme as parent, and the recursion goes as deep as the
        // answer nests them.
        for (Program child : children) storeProgram(child, null, program.getId(), ids);
    }

    private void storeNote(Note note) {
        db.insert(note);
        // The note's images are replaced: the old rows are cleared, then one row is added per
        // image in the answer, each stamped with the note's date and id.
        db.deleteNoteImagesForNote(note.getId());
        if (note.getEurodermImages() != null) {
            for (NoteImage image : note.getEurodermImages()) {
                db.insert(new NoteImage(image.getIdWS(), note.getNotesDate(), image.getUrl(), note.getId()));
            }
        }
    }

    /**
     * Deletes every note not in ids, with its images.
     */
    private void keepNotes(ArrayList<String> ids) {
        // Images are removed first, while getNotes still lists the notes being dropped.
        for (Note note : db.getNotes()) {
            if (!ids.contains(note.getId())) db.deleteNoteImagesForNote(note.getId());
        }
        db.deleteNotesNotInList(ids);
    }
}
