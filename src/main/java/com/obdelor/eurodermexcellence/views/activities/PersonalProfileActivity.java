/*
 * Shows a profile screen for the signed-in user or, when an attendee id arrives in the intent, for
 * that attendee as read from the local database. onCreate builds a sectioned RecyclerView, and the
 * inner PersonalProfileAdapter binds its cells from the activity's text fields and flags. For the
 * own profile, data loads as a chain: RestDataModel.getUser, then getCertification, then
 * loadProfileFields, and a failed step still moves on to the next one. The own profile also lets
 * the user toggle public visibility, open the certificate, and upload or delete a picture from the
 * gallery or camera. Server replies arrive in dataModelOperationSuccessful and
 * dataModelOperationFailed, which refresh the list and broadcast picture changes.
 */
package com.obdelor.eurodermexcellence.views.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.RestDataModel;
import com.obdelor.eurodermexcellence.datamodel.UserManager;
import com.obdelor.eurodermexcellence.datamodel.objects.Attendee;
import com.obdelor.eurodermexcellence.helper.FileDataModel;
import com.obdelor.eurodermexcellence.helper.FontManager;
import com.obdelor.eurodermexcellence.helper.SectionSLMAdapter;
import com.obdelor.eurodermexcellence.views.cells.EvaluationCheckCell;
import com.obdelor.eurodermexcellence.views.cells.PdfCell;
import com.obdelor.eurodermexcellence.views.cells.PersonalProfileCell;
import com.obdelor.eurodermexcellence.views.cells.PersonalProfileUserCell;
import com.tonicartos.superslim.LayoutManager;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class PersonalProfileActivity extends BaseActivity implements EvaluationCheckCell.OnSelectQuestionListener,
        PersonalProfileUserCell.OnSelectImage, BaseActivity.OnWritePermissionListener {
    /**
     * Intent extra key holding an attendee id. When it is present the screen shows that attendee's
     * details instead of the own profile.
     */
    public static final String ARG_ATTENDEE = "ARG_ATTENDEE";
    /**
     * The two request codes are checked together in onActivityResult and lead to the same upload
     * call.
     */
    private static final int REQUEST_CODE_SELECT_GALLERY_IMAGE = 10;
    private static final int REQUEST_CODE_SELECT_PICTURE_IMAGE = 11;
    private SectionSLMAdapter adapter;
    /**
     * Display strings start empty so the adapter can bind before any data arrives. An empty
     * mobileText also drops the mobile row.
     */
    private String userNameText = "";
    private String emailText = "";
    private String universityText = "";
    private String yearsText = "";
    private String cityCountryText = "";
    private String mobileText = "";
    /**
     * Id placed in the picture URL, kept current by getImageProfile.
     */
    private String pictureId = "";
    /**
     * The own user's eventting id, used as the target of picture upload and delete. It stays empty
     * in attendee mode.
     */
    private String eventtingIdText = "";
    private Attendee attendee;
    private Button notesButton;
    /**
     * Set only by loadProfileFields in own-profile mode. The POST_USER_PUBLIC success branch
     * writes the new visibility into it and stores it.
     */
    private UserManager.User user;
    private boolean isPublic = false;
    /**
     * Requested visibility held while the POST_USER_PUBLIC request is pending. It is copied into
     * isPublic only when the server accepts it.
     */
    private boolean valueToUpdate = false;
    /**
     * Gates the certificate click in onValueSelected and is passed to the PdfCell.
     */
    private boolean hasCertification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile);

        // Registers this activity so BaseActivity can report permission results through
        // signalWritePermissionGranted and signalWritePermissionUnaccepted.
        onWritePermissionListener = this;

        initToolbar();
        // With no extra, attendee stays null and every later branch treats the screen as the own
        // profile.
        String attendeeId = getIntent().getStringExtra(ARG_ATTENDEE);
        if (attendeeId != null) {
            attendee = EurodermApplication.getDatabaseHelper().getAttendee(attendeeId);
        }
        notesButton = findViewById(R.id.notesButton);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, notesButton);
        notesButton.setOnClickListener(this);

        // The notes button appears only on the own profile, and the title changes with the mode.
        if (attendee == null) {
            titleTextView.setText(R.string.personal_profile);
            notesButton.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setText(R.string.attendees);
            notesButton.setVisibility(View.GONE);
        }

        adapter = new SectionSLMAdapter(this);
        // The section adapter asks PersonalProfileAdapter for section counts, view types and
        // binding.
        adapter.setSectionSLMBaseAdapter(new PersonalProfileAdapter());

        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // The superslim LayoutManager lays out the sectioned items that SectionSLMAdapter
        // produces.
        recyclerView.setLayoutManager(new LayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The own profile is first fetched from the server, and the reply chain ends in
        // loadProfileFields. Attendee data is already local, so its fields are filled at once.
        if (attendee == null) {
            RestDataModel.getUser(this);
        } else {
            loadProfileFields();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Only the notes button is handled here; other clicks go to the base class first.
        if (v == notesButton) {
            startActivity(new Intent(this, MyNotesActivity.class));
        }
    }

    @Override
    public void onValueSelected(int section, int row, boolean valueToUpdate) {
        if (row == 0) {
            // The visibility change is sent only when a stored username exists. The requested
            // value is kept so the success reply can apply it.
            if (UserManager.getStoredUsername() != null) {
                this.valueToUpdate = valueToUpdate;
                RestDataModel.userPublic(valueToUpdate, this);
            }
        } else if (row == 1 && hasCertification) {
            Intent intent = new Intent(this, DocumentActivity.class);
            intent.putExtra(DocumentActivity.ARG_TYPE, FileDataModel.FileType.USER_CERTIFICATE.value);
            intent.putExtra(DocumentActivity.ARG_NAME, FileDataModel.CERTIFICATE_FILENAME);
            startActivity(intent);
        }
    }

    @Override
    public void onImageSelected() {
        // On the own profile the user picks gallery or camera. For an attendee, tapping the
        // picture opens it full size instead.
        if (attendee == null) {
            showDecideMessageWithCancel(R.string.add_photo, R.string.add_photo_message, R.string.gallery, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_CODE_SELECT_GALLERY_IMAGE);
                }
            }, R.string.camera, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The camera needs permission first. When permission is granted,
                    // signalWritePermissionGranted starts the capture.
                    checkPermission();
                }
            });
        } else {
            // The full-size picture URL is built from the host string resource and pictureId,
            // which is the attendee id in this mode.
            startActivity(new Intent(this,ImageDetailActivity.class).putExtra(ImageDetailActivity.ARG_NOTE_IMAGE,String.format(getString(R.string.profile_picture_host) + "api/ProfilePicture/File/%s?token=YOUR_API_TOKEN",pictureId)).putExtra(ImageDetailActivity.ARG_FROM_PROFILE,true));
        }
    }

    @Override
    public void onQrSelected() {
        // Opens the barcode screen for the QR cell.
        startActivity(new Intent(this, BarcodeActivity.class));
    }

    @Override
    public void onImageDeleted() {
        showDecideMessage(getString(R.string.delete_picture), getString(R.string.delete_picture_alert), R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the picture stored under the own eventting id. The reply refreshes the
                // list or shows an error.
                RestDataModel.deleteImage(eventtingIdText, PersonalProfileActivity.this);
            }
        }, R.string.no);
    }

    @Override
    public void signalWritePermissionGranted() {
        // The capture intent sets no output location, so Android returns only a small bitmap under
        // the "data" extra, which onActivityResult reads.
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, REQUEST_CODE_SELECT_PICTURE_IMAGE);
    }

    @Override
    public void signalWritePermissionUnaccepted() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both picker results share this path. Cancelled or failed results are ignored.
        if (requestCode == REQUEST_CODE_SELECT_GALLERY_IMAGE || requestCode == REQUEST_CODE_SELECT_PICTURE_IMAGE) {
            if (resultCode == RESULT_OK) {
                try {
                    // Gallery picks return a URI, camera captures return a thumbnail bitmap in the extras
                    if (data.getData() != null) {
                        final Uri imageUri = data.getData();
                        // A gallery pick gives a content URI. Its stream is decoded to a bitmap
                        // and sent as base64 to the own eventting id.
                        final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        @SuppressLint("DrawAllocation")
                        final Bitmap selectedImage = inputStreamConvert(imageStream);
                        RestDataModel.uploadImage(eventtingIdText, base64Convert(selectedImage), this);
                    } else {
                        // A camera capture has no data URI and carries its bitmap in the extras
                        // instead.
                        if (data.getExtras().getParcelable("data") != null) {
                            final Bitmap photo = data.getExtras().getParcelable("data");
                            RestDataModel.uploadImage(eventtingIdText, base64Convert(photo), this);
                        }
                    }
                } catch (FileNotFoundException e) {
                    // If the URI cannot be opened, the error is only logged and no upload happens.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void dataModelOperationFailed(DownloadOperation downloadOperation, int httpResponseCode) {
        super.dataModelOperationFailed(downloadOperation, httpResponseCode);

        // A failed visibility change leaves isPublic unchanged and shows an error.
        if (downloadOperation == DownloadOperation.POST_USER_PUBLIC) {
            showMessage(R.string.personal_profile, R.string.error_ws);
        } else if (downloadOperation == DownloadOperation.GET_USER) {
            // A failed user fetch still continues to the certificate request, and a failed
            // certificate request still loads the fields. The screen then falls back to whatever
            // user UserManager has stored.
            RestDataModel.getCertification(this);
        } else if (downloadOperation == DownloadOperation.GET_CERTIFICATION) {
            loadProfileFields();
        } else if (downloadOperation == DownloadOperation.PUT_PROFILE_IMAGE ||
                downloadOperation == DownloadOperation.DELETE_PROFILE_IMAGE) {
            // Picture upload and delete failures only show an error; the displayed picture is
            // unchanged.
            showMessage(R.string.personal_profile, R.string.error_ws);
        }
    }

    @Override
    public void dataModelOperationSuccessful(DownloadOperation downloadOperation, int httpResponseCode, Object result) {
        super.dataModelOperationSuccessful(downloadOperation, httpResponseCode, result);

        if (downloadOperation == DownloadOperation.POST_USER_PUBLIC) {
            // Visibility is applied locally only after the server accepts it, then persisted and
            // redrawn.
            isPublic = valueToUpdate;
            user.setPublic(isPublic);
            UserManager.storeUser(user);
            adapter.notifyDataSetChanged();
        } else if (downloadOperation == DownloadOperation.GET_USER) {
            // Each successful step of the load chain starts the next one: user, then certificate,
            // then field loading.
            RestDataModel.getCertification(this);
        } else if (downloadOperation == DownloadOperation.GET_CERTIFICATION) {
            loadProfileFields();
        } else if (downloadOperation == DownloadOperation.PUT_PROFILE_IMAGE
                || downloadOperation == DownloadOperation.DELETE_PROFILE_IMAGE) {
            // Recomputes the picture id and rebinds the user cell so it reloads the picture.
            getImageProfile();
            adapter.notifyDataSetChanged();

            // A local broadcast of MenuActivity.EVENT_PICTURE tells registered receivers that the
            // profile picture changed.
            final Intent intent = new Intent(MenuActivity.EVENT_PICTURE);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Fills the display strings from the attendee or from the stored user. A null source field
     * keeps the previous value, which starts as empty.
     */
    private void loadProfileFields() {
        if (attendee != null) {
            if (attendee.getFirstName() != null) {
                userNameText = attendee.getFirstName();
            }
            if (attendee.getLastName() != null) {
                // The last name is appended with a leading space. A null first name with last name
                // "Doe" gives " Doe".
                userNameText += " " + attendee.getLastName();
            }
            if (attendee.getEmail() != null) {
                emailText = attendee.getEmail();
            }
            if (attendee.getInstitution() != null) {
                universityText = attendee.getInstitution();
            }
            yearsText = "2024";

            // City and country are joined when both exist; otherwise whichever one exists is used.
            // "Madrid" and "Spain" give "Madrid, Spain", and a null city with "Spain" gives
            // "Spain".
            if (attendee.getCity() != null) {
                if (attendee.getCountry() != null) {
                    cityCountryText = attendee.getCity() + ", " + attendee.getCountry();
                } else {
                    cityCountryText = attendee.getCity();
                }
            } else {
                if (attendee.getCountry() != null) {
                    cityCountryText = attendee.getCountry();
                }
            }
            if (attendee.getMobile() != null) {
                mobileText = attendee.getMobile();
            }
        } else {
            // Reads the stored user again at this point, after the fetch chain has finished or
            // failed.
            user = UserManager.getStoredUser();
            if (user != null) {
                if (user.getFirstName() != null) {
                    userNameText = user.getFirstName();
                }
                if (user.getLastName() != null) {
                    userNameText += " " + user.getLastName();
                }
                if (user.getEmail() != null) {
                    emailText = user.getEmail();
                }
                if (user.getInstitution() != null) {
                    universityText = user.getInstitution();
                }
                if (user.getParticipationYear() != null) {
                    // Participation years are joined with commas, so entries x and y become "x,
                    // y".
                    yearsText = TextUtils.join(", ", user.getParticipationYear());
                }
                if (user.getCity() != null) {
                    if (user.getCountry() != null) {
                        cityCountryText = user.getCity() + ", " + user.getCountry();
                    } else {
                        cityCountryText = user.getCity();
                    }
                } else {
                    if (user.getCountry() != null) {
                        cityCountryText = user.getCountry();
                    }
                }

                // Visibility, certificate availability and eventting id exist only on the own
                // profile; attendees leave these at their defaults.
                if (user.getPublic() != null) {
                    isPublic = user.getPublic();
                }

                if (user.getHasCertificate() != null) {
                    hasCertification = user.getHasCertificate();
                }

                if (user.getEventtingId() != null) {
                    eventtingIdText = user.getEventtingId();
                }
            }
        }

        // The picture id and the list are refreshed only once all fields are set.
        getImageProfile();
        adapter.notifyDataSetChanged();
    }

    /**
     * The id put into the picture URL: the attendee's id, or the own eventting id.
     */
    private void getImageProfile(){
        if (attendee == null) {
            pictureId = eventtingIdText;
        } else {
            pictureId = attendee.getId();
        }
    }


    /**
     * Attendee mode has two sections: the user cell, then details. Own mode has four: the user
     * cell, the visibility check, the certificate and the details. Section indexes therefore mean
     * different things in each mode.
     */
    private class PersonalProfileAdapter implements SectionSLMAdapter.SectionSLMBaseAdapter {
        @Override
        public int getNumberOfSections() {
            if (attendee != null) {
                return 2;
            }

            return 4;
        }

        @Override
        public int getNumberOfItems(int section) {
            if (attendee != null) {
                if (section == 1) {
                    // The detail section has five rows when a mobile number exists, otherwise
                    // four, which leaves out row 4.
                    return !mobileText.isEmpty() ? 5 : 4;
                }
            } else {
                if (section == 3) {
                    return !mobileText.isEmpty() ? 5 : 4;
                }
            }

            return 1;
        }

        @Override
        public SectionSLMAdapter.LayoutType getLayoutTypeForSection(int section) {
            return SectionSLMAdapter.LayoutType.LINEAR;
        }

        @Override
        public int getViewType(int section, int item) {
            // The view type equals the section index, so getViewHolder picks a cell class by
            // section. Type 1 is the details cell in attendee mode and the check cell in own mode,
            // and type 3 falls through to the details cell.
            return section;
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
            // Each cell class chosen here must match the cast that setupView uses for the same
            // section.
            if (viewType == 0) {
                return new PersonalProfileUserCell(LayoutInflater.from(PersonalProfileActivity.this)
                        .inflate(R.layout.cell_personal_profile_user, parent, false), PersonalProfileActivity.this);
            } else if (viewType == 1) {
                if (attendee != null) {
                    return new PersonalProfileCell(LayoutInflater.from(PersonalProfileActivity.this)
                            .inflate(R.layout.cell_personal_profile, parent, false));
                }

                return new EvaluationCheckCell(LayoutInflater.from(PersonalProfileActivity.this)
                        .inflate(R.layout.cell_public_profile, parent, false));
            } else if (viewType == 2) {
                return new PdfCell(LayoutInflater.from(PersonalProfileActivity.this)
                        .inflate(R.layout.cell_pdf, parent, false), PersonalProfileActivity.this);
            }

            return new PersonalProfileCell(LayoutInflater.from(PersonalProfileActivity.this)
                    .inflate(R.layout.cell_personal_profile, parent, false));
        }

        @Override
        public void setupView(RecyclerView.ViewHolder holder, int section, int row) {
            // The user cell gets the picture id, the name and whether this is an attendee view.
            if (section == 0) {
                ((PersonalProfileUserCell) holder).setCell(pictureId, userNameText, attendee != null, PersonalProfileActivity.this);
            } else if (section == 1) {
                if (attendee != null) {
                    PersonalProfileCell cell = (PersonalProfileCell) holder;
                    if (row == 0) {
                        cell.setCell(R.drawable.email_profile, R.string.email, emailText);
                    } else if (row == 1) {
                        cell.setCell(R.drawable.uni_profile, R.string.institution, universityText);
                    } else if (row == 2) {
                        cell.setCell(R.drawable.year_profile, R.string.year_of_participation, yearsText);
                    } else if (row == 3) {
                        // The city row has no label resource and shows only the text.
                        cell.setCell(R.drawable.city_profile, null, cityCountryText);
                    } else if (row == 4) {
                        cell.setCell(R.drawable.mobile_profile, R.string.mobile, mobileText);
                    }
                } else {
                    ((EvaluationCheckCell) holder).setCell(getString(R.string.profile_check_text),
                            0,
                            0,
                            isPublic,
                            PersonalProfileActivity.this);
                }
            } else if (section == 2) {
                ((PdfCell) holder).setCell(hasCertification, 0, 1, PersonalProfileActivity.this);
            } else {
                // In own mode section 3 holds the details, with the same rows as the attendee
                // branch above.
                PersonalProfileCell cell = (PersonalProfileCell) holder;
                if (row == 0) {
                    cell.setCell(R.drawable.email_profile, R.string.email, emailText);
                } else if (row == 1) {
                    cell.setCell(R.drawable.uni_profile, R.string.institution, universityText);
                } else if (row == 2) {
                    cell.setCell(R.drawable.year_profile, R.string.year_of_participation, yearsText);
                } else if (row == 3) {
                    cell.setCell(R.drawable.city_profile, null, cityCountryText);
                } else if (row == 4) {
                    cell.setCell(R.drawable.mobile_profile, R.string.mobile, mobileText);
                }
            }
        }

        @Override
        public int getNumberOfColumnsForGridInSection(int sectionIndex) {
            // Grid columns are unused because every section uses the linear layout.
            return 0;
        }

        @Override
        public int getHeaderViewType(int section) {
            // No section shows a header, so the header methods return placeholders that are never
            // used.
            return -1;
        }

        @Override
        public RecyclerView.ViewHolder getHeaderView(ViewGroup parent, int headerType) {
            return null;
        }

        @Override
        public boolean showHeaderForSection(int section) {
            return false;
        }

        @Override
        public void setupHeader(RecyclerView.ViewHolder holder, int section) {

        }
    }
}
