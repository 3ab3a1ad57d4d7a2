/*
 * Collects the text and media part of a feedback. Two spinners are filled from the database with
 * slogans and categories for the host activity's feedback type, each list headed by a placeholder
 * entry with id -1. The fragment tracks the description, rating, contest phone number and a
 * consent flag, and lets the user attach camera or picked images and videos and microphone
 * recordings to a one-row horizontal list. Camera and recorder output go to a file created first
 * by MediaUtil.createMediaFile, whose path waits in mCurrentPath until onActivityResult or
 * stopAudioRecord checks it. Form state survives recreation through onSaveInstanceState and the
 * restore branch of onCreate, and the host reads it through the public getters.
 */
package eu.ixdanix.gokarlsruhe.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import eu.ixdanix.gokarlsruhe.app.FeedbackActivity;
import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.fragments.Adapter.FBCategoryAdapter;
import eu.ixdanix.gokarlsruhe.app.fragments.Adapter.FBSloganAdapter;
import eu.ixdanix.gokarlsruhe.app.fragments.Adapter.RecycleViewAdapterFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MCategory;
import eu.ixdanix.gokarlsruhe.app.model.MEntityHeader;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.model.MSlogan;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;
import eu.ixdanix.gokarlsruhe.app.util.MediaUtil;
import eu.ixdanix.gokarlsruhe.app.util.OrientationUtils;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serves as click listener for the three add buttons and as TextWatcher for both edit texts.
 * onClick tells the buttons apart by view id. onTextChanged re-reads both text fields no matter
 * which one fired.
 */
public class FBDescriptionMediaFragment extends Fragment implements
        View.OnClickListener, TextWatcher {

    private static final String TAG = "FBDMFragment";
    /**
     * Gates every Log.d call in this class, including those inside the nested listeners.
     */
    private static final boolean DEBUG = DebugSettings.FB_DESCRIPTION_MEDIA_FRAGMENT_DEBUG;

    /**
     * The placeholder shown at position 0 of both spinners. Its id -1 is what isSloganSelected and
     * isCategorySelected compare against, so a real database entry with id -1 would count as
     * "nothing chosen".
     */
    private static final String SPINNER_CHOOSE_ENTRY_TEXT = "< Bitte ausw\u00e4hlen >";
    private static final String SPINNER_CHOOSE_ENTRY_UUID = "11111111-1111-1111-1111-111111111111";
    private static final int SPINNER_CHOOSE_ENTRY_ID = -1;

    /**
     * Bundle keys for onSaveInstanceState and the restore branch of onCreate. Each key must be the
     * same on both sides, or the restored field silently comes back as null or false.
     */
    private static final String KEY_CURRENT_PATH = "key_current_path";
    private static final String KEY_FEEDBACK_TYPE = "key_feedback_type";
    private static final String KEY_DESCRIPTION = "key_description";
    private static final String KEY_SLOGAN = "key_slogan";
    private static final String KEY_MEDIA_LIST = "key_media_list";
    private static final String KEY_MEDIA_COPYRIGHT = "key_media_copyright";
    private static final String KEY_MEDIA_NOFACES = "key_media_no_faces";
    private static final String KEY_CONTEST_TEL_NUM = "key_contest_tel_num";
    private static final String KEY_PHONENUMBER_CONTEST = "key_phoneneumber_contest";


    /**
     * Request codes given to startActivityForResult. onActivityResult switches on them, so the
     * four must stay distinct.
     */
    private static final int ACTION_TAKE_IMAGE = 1;
    private static final int ACTION_TAKE_VIDEO = 2;
    private static final int ACTION_PICK_IMAGE_FROM_FILE = 3;
    private static final int ACTION_PICK_VIDEO_FROM_FILE = 4;

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to resume starting a
     * recording.
     */
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 29;

    /**
     * Kept only so that onStop can cancel a chooser dialog that is still showing.
     */
    private AlertDialog mDialogAddImage;
    private AlertDialog mDialogAddVideo;

    /**
     * Path of the file the camera app or the MediaRecorder writes into. It is set before capture
     * starts and read back when capture ends. It is also saved in the bundle, because the activity
     * may be recreated while the camera app is in front.
     */
    private String mCurrentPath;
    private CommonFields.FeedbackType mFeedbackType;
    /**
     * Media attached so far. It is handed to the adapter in onCreateView, which adds and deletes
     * entries, and it is saved as a parcelable list.
     */
    private ArrayList<MMediaReference> mediaReferenceList;

    /**
     * Mirror the two edit texts. onTextChanged and the focus listener refresh them, so the getters
     * work without touching the views.
     */
    private String mContestTelNum = "";
    private String mDescription = "";
    private boolean mMediaCopyright;
    private boolean mMediaNoFaces;
    private boolean mPhoneNumberContest;

    private RecyclerView recyclerView;
    private RecycleViewAdapterFeedback recycleViewAdapter;
    private Spinner spinnerSlogan;
    private FBSloganAdapter mSloganAdapter;
    private Spinner spinnerCategory;
    private FBCategoryAdapter mCategoryAdapter;
    private MSlogan mSlogan;
    private MCategory mCategory;
    private RadioGroup radioGroupRating;
    private EditText mEditText;
    private EditText mEditTextPhone;
    private ImageView btnAddImage;
    private ImageView btnAddVideo;
    private ImageView btnAddAudio;
    private MediaRecorder recorder;

    /**
     * Set to true only after recorder.start() succeeded, and back to false in stopAudioRecord.
     * onClick uses it to choose between starting and stopping, and the audio button's selected
     * state follows it.
     */
    private boolean isRecording = false;

    /**
     * Made visible only while the selected slogan reports isCompetition().
     */
    private LinearLayout mLinearLayoutContestTel;

    private List<MCategory> mCategoryList = new ArrayList<>();

    private TextView mTextViewLink;

    private TextView mediaHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a first start. The feedback type comes from the host, which must be
        // a FeedbackActivity or the cast throws ClassCastException. The three consent flags start
        // as true.
        if (savedInstanceState == null) {
            // initial settings
            mFeedbackType = ((FeedbackActivity) getActivity()).getFeedbackType();
            mediaReferenceList = new ArrayList<>();
            mMediaCopyright = true;
            mMediaNoFaces = true;
            mPhoneNumberContest = true;
        } else {
            //restore data from savedInstanceState
            mCurrentPath = savedInstanceState.getString(KEY_CURRENT_PATH);
            // Restores the fields one by one. Views are rebuilt from scratch in onCreateView
            // afterwards.
            mFeedbackType = (CommonFields.FeedbackType) savedInstanceState.getSerializable(KEY_FEEDBACK_TYPE);
            mediaReferenceList = savedInstanceState.getParcelableArrayList(KEY_MEDIA_LIST);
            mDescription = savedInstanceState.getString(KEY_DESCRIPTION);
            mSlogan = savedInstanceState.getParcelable(KEY_SLOGAN);
            mMediaCopyright = savedInstanceState.getBoolean(KEY_MEDIA_COPYRIGHT);
            mMediaNoFaces = savedInstanceState.getBoolean(KEY_MEDIA_NOFACES);
            mContestTelNum = savedInstanceState.getString(KEY_CONTEST_TEL_NUM);
            mPhoneNumberContest = savedInstanceState.getBoolean(KEY_PHONENUMBER_CONTEST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_fb_description_media, container, false);

        // the data for spinnerSlogan and spinnerCategory
        DBHelper mDBHelper = DBHelper.getInstance(getActivity());

        // The placeholder goes first, then the database entries for the current type. For any
        // feedback type other than LOCATION or ROUTE, the spinner lists only the placeholder.
        List<MSlogan> sloganList = new ArrayList<>();
        sloganList.add(new MSlogan(new MEntityHeader(), SPINNER_CHOOSE_ENTRY_ID, UUID.fromString(SPINNER_CHOOSE_ENTRY_UUID), CommonFields.FeedbackType.ALL, SPINNER_CHOOSE_ENTRY_TEXT, false));
        switch (mFeedbackType) {
            case LOCATION:
                sloganList.addAll(mDBHelper.getSloganList(CommonFields.FeedbackType.LOCATION, false));
                break;
            case ROUTE:
                sloganList.addAll(mDBHelper.getSloganList(CommonFields.FeedbackType.ROUTE, false));
                break;
        }
        mSloganAdapter = new FBSloganAdapter(getActivity(), sloganList);

        spinnerSlogan = (Spinner) view.findViewById(R.id.spinner_slogan);
        spinnerSlogan.setAdapter(mSloganAdapter);
        // A selection stores the adapter item in mSlogan and toggles the contest phone layout. The
        // listener uses mLinearLayoutContestTel, assigned further down, and relies on selection
        // callbacks arriving after onCreateView has finished.
        spinnerSlogan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSlogan = mSloganAdapter.getItem(position);
                if (mSlogan.isCompetition()) {
                    mLinearLayoutContestTel.setVisibility(View.VISIBLE);
                } else {
                    mLinearLayoutContestTel.setVisibility(View.GONE);
                }

                if (DEBUG) Log.d(TAG, "mSlogan" + String.valueOf(mSlogan));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection, getSlogan returns null.
                mSlogan = null;
                if (DEBUG) Log.d(TAG, "mSlogan: null");
            }
        });

        // Built like the slogan list: the placeholder at position 0, then database categories for
        // LOCATION or ROUTE only.
        List<MCategory> categoryList = new ArrayList<>();
        categoryList.add(new MCategory(new MEntityHeader(), SPINNER_CHOOSE_ENTRY_ID, UUID.fromString(SPINNER_CHOOSE_ENTRY_UUID), CommonFields.FeedbackType.ALL, SPINNER_CHOOSE_ENTRY_TEXT));
        switch (mFeedbackType) {
            case LOCATION:
                categoryList.addAll(mDBHelper.getCategoryList(CommonFields.FeedbackType.LOCATION, false));
                break;
            case ROUTE:
                categoryList.addAll(mDBHelper.getCategoryList(CommonFields.FeedbackType.ROUTE, false));
                break;
        }
        mCategoryAdapter = new FBCategoryAdapter(getActivity(), categoryList);

        spinnerCategory = (Spinner) view.findViewById(R.id.spinner);
        spinnerCategory.setAdapter(mCategoryAdapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 yields the placeholder, which isCategorySelected reports as not
                // selected.
                mCategory = mCategoryAdapter.getItem(position);
                if (DEBUG) Log.d(TAG, "mCategory" + String.valueOf(mCategory));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mCategory = null;
            }
        });

        // The database is closed once both lists are loaded. The adapters hold the lists already
        // read and need no further queries.
        mDBHelper.dbClose();

        // rating - radioButtons
        radioGroupRating = (RadioGroup) view.findViewById(R.id.radiogroup_rating);

        // description edittext
        MyFocusChangeListener myFocusChangeListener = new MyFocusChangeListener();
        // Both edit texts share one focus listener and this fragment as watcher, so either field's
        // changes refresh both mirrored strings.
        mEditText = (EditText) view.findViewById(R.id.EditText_fb_description);
        mEditText.setOnFocusChangeListener(myFocusChangeListener);
        mEditText.addTextChangedListener(this);

        // link <Teilnahmebedingungen - Link>
        mTextViewLink = (TextView) view.findViewById(R.id.conditions_of_contest);
        // The link text is parsed from an HTML string resource. LinkMovementMethod makes its
        // anchors tappable.
        if (mTextViewLink != null) {
            mTextViewLink.setText(Html.fromHtml(getString(R.string.text_conditions_of_contest_link)));
            mTextViewLink.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // link <Teilnahmebedingungen - Checkbox>
        CheckBox cBoxPhoneForContest = (CheckBox) view.findViewById(R.id.checkbox_conditions_of_contest_participation);
        // Checking enables the phone field and moves focus there. Unchecking disables and clears
        // it. The clear fires onTextChanged, which resets mContestTelNum to empty. The listener
        // uses mEditTextPhone, assigned a few lines below, which is already set by the time a user
        // can tap.
        cBoxPhoneForContest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPhoneNumberContest = isChecked;
                if (isChecked) {
                    mEditTextPhone.setEnabled(true);
                    mEditTextPhone.requestFocus();
                } else {
                    mEditTextPhone.setEnabled(false);
                    mEditTextPhone.getText().clear();
                }
            }
        });

        // the linearLayout for the telet number
        mLinearLayoutContestTel = (LinearLayout) view.findViewById(R.id.layout_phone_contest);

        // EditText for phone number
        mEditTextPhone = (EditText) view.findViewById(R.id.EditText_fb_PhoneNumber);
        // The phone field starts disabled. Only checking the contest checkbox enables it.
        if (mEditTextPhone != null) {
            mEditTextPhone.setOnFocusChangeListener(myFocusChangeListener);
            mEditTextPhone.addTextChangedListener(this);
            mEditTextPhone.setEnabled(false);
        }

        // textView for the media hint, hidden as soon as media has been added
        mediaHint = (TextView) view.findViewById(R.id.textView3_description);
        // After recreation with media already attached, the "add media" hint starts hidden.
        if (mediaReferenceList != null && mediaReferenceList.size() > 0) {
            mediaHint.setVisibility(View.GONE);
        }

        // recycleView
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The list's own size does not depend on its items, so the RecyclerView can skip
        // re-measuring when items are added or deleted.
        recyclerView.setHasFixedSize(true);

        // With HORIZONTAL orientation the span count 1 means one row that scrolls sideways.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        recycleViewAdapter = new RecycleViewAdapterFeedback(getActivity(), mediaReferenceList, mFeedbackType);
        // Only the cancel button inside an item is handled. It removes that item, and when the
        // list becomes empty the list is hidden and the hint shown, reversing what each successful
        // add does.
        recycleViewAdapter.setOnItemClickListener(new RecycleViewAdapterFeedback.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (DEBUG) Log.d(TAG, "onItemClick");
                switch (v.getId()) {
                    case R.id.cancelBtn:
                        recycleViewAdapter.deleteItem(position);
                        //if there are no more Items --> set Visibility
                        if (recycleViewAdapter.getItemCount() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            mediaHint.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
        recyclerView.setAdapter(recycleViewAdapter);

        // no 3. Person's right on pictures (Checkbox)
        CheckBox cBoxMediaCopyright = (CheckBox) view.findViewById(R.id.checkbox_rights_third);
        // The saved value is applied before the listener is attached, so no callback fires for the
        // initial state.
        cBoxMediaCopyright.setChecked(mMediaCopyright);
        cBoxMediaCopyright.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMediaCopyright = isChecked;
            }
        });

        // All three add buttons route to onClick below.
        btnAddImage = (ImageView) view.findViewById(R.id.btnAddImage);
        btnAddImage.setOnClickListener(this);
        btnAddVideo = (ImageView) view.findViewById(R.id.btnAddVideo);
        btnAddVideo.setOnClickListener(this);
        btnAddAudio = (ImageView) view.findViewById(R.id.btnAddAudio);
        btnAddAudio.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        if (mDialogAddImage != null) {
            mDialogAddImage.cancel();
        }
        if (mDialogAddVideo != null) {
            mDialogAddVideo.cancel();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // if still recording, stop recording
        if (isRecording) {
            stopAudioRecord();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_CURRENT_PATH, mCurrentPath);
        outState.putSerializable(KEY_FEEDBACK_TYPE, mFeedbackType);
        outState.putParcelableArrayList(KEY_MEDIA_LIST, mediaReferenceList);
        outState.putString(KEY_DESCRIPTION, mDescription);
        outState.putParcelable(KEY_SLOGAN, mSlogan);
        outState.putBoolean(KEY_MEDIA_COPYRIGHT, mMediaCopyright);
        outState.putBoolean(KEY_MEDIA_NOFACES, mMediaNoFaces);
        outState.putString(KEY_CONTEST_TEL_NUM, mContestTelNum);
        outState.putBoolean(KEY_PHONENUMBER_CONTEST, mPhoneNumberContest);
    }

    //Button for Adding
    @Override
    public void onClick(View v) {
        // The image and video buttons each open a two-item dialog, camera or picker. The audio
        // button toggles recording on and off.
        switch (v.getId()) {
            case R.id.btnAddImage:
                // build a dialog with a choice between image from camera or selection from gallery
                AlertDialog.Builder builderI = new AlertDialog.Builder(getContext());

                // set the title
                builderI.setTitle(getResources().getString(R.string.text_please_choose_image))
                        .setItems(getResources().getStringArray(R.array.text_image_apps), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // option 0 == Camera, option 1 == Gallery
                                if (which == 0) {
                                    dispatchTakePictureIntent(ACTION_TAKE_IMAGE);
                                } else if (which == 1) {
                                    // start the gallery and let it select images only
                                    Intent intent = new Intent();
                                    // ACTION_GET_CONTENT with an image MIME type returns a content
                                    // Uri from whichever app the user picks. onActivityResult then
                                    // copies it into an app file with saveToApplicationDir.
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.text_image_app_chooser)), ACTION_PICK_IMAGE_FROM_FILE);
                                }
                            }
                        });
                // Stored so that onStop can cancel it. Each tap builds and stores a fresh dialog.
                mDialogAddImage = builderI.create();
                mDialogAddImage.show();
                break;
            case R.id.btnAddVideo:
                // build a dialog with a choice between video from camera or selection from gallery
                AlertDialog.Builder builderV = new AlertDialog.Builder(getContext());

                // set the title
                builderV.setTitle(getResources().getString(R.string.text_please_choose_video))
                        .setItems(getResources().getStringArray(R.array.text_video_apps), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // option 0 == Camera, option 1 == Gallery
                                if (which == 0) {
                                    dispatchTakePictureIntent(ACTION_TAKE_VIDEO);
                                } else if (which == 1) {
                                    // start the gallery and let it select videos only
                                    Intent intent = new Intent();
                                    // The same picker flow as for images, restricted to video MIME
                                    // types and answered under ACTION_PICK_VIDEO_FROM_FILE.
                                    intent.setType("video/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.text_video_app_chooser)), ACTION_PICK_VIDEO_FROM_FILE);
                                }
                            }
                        });
                // Stored so that onStop can cancel it.
                mDialogAddVideo = builderV.create();
                mDialogAddVideo.show();
                break;
            case R.id.btnAddAudio:
                // When not recording, a missing RECORD_AUDIO permission triggers a request, and
                // recording then starts from onRequestPermissionsResult. With permission held,
                // recording starts at once. A tap while recording stops it.
                if (!isRecording) {
                    // if not recording check permission and start recording
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
                    } else {
                        // Permission has already been granted
                        try {
                            startAudioRecord();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // stop recording
                    stopAudioRecord();
                }
                // Mirrors the outcome. If startAudioRecord failed or a permission request is
                // pending, isRecording is still false and the button stays unselected.
                btnAddAudio.setSelected(isRecording);
                break;
        }
    }

    /**
     * Starts the camera app for the given actionCode.
     *
     * @param actionCode ACTION_TAKE_IMAGE or ACTION_TAKE_VIDEO
     */
    private void dispatchTakePictureIntent(int actionCode) {
        // Asks the capture app to write into a freshly created file and remembers its path. If
        // creating the file throws, mCurrentPath becomes null and the intent still launches
        // without EXTRA_OUTPUT. In that case onActivityResult adds nothing, since it only looks at
        // mCurrentPath.
        switch (actionCode) {
            case ACTION_TAKE_IMAGE:
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Create the File where the photo should go
                try {
                    File file = MediaUtil.createMediaFile(getContext(), Feedbacks.MediaType.IMAGE, null);
                    // Save a file: path for use with ACTION_VIEW intents
                    mCurrentPath = file.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                } catch (IOException e) {
                    e.printStackTrace();
                    mCurrentPath = null;
                }
                // The request code is the action code itself, so onActivityResult knows whether to
                // tag the file as IMAGE or VIDEO.
                startActivityForResult(takePictureIntent, actionCode);
                break;
            case ACTION_TAKE_VIDEO:
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Create the File where the video should go
                try {
                    File file = MediaUtil.createMediaFile(getContext(), Feedbacks.MediaType.VIDEO, null);
                    // Save a file: path for use with ACTION_VIEW intents
                    mCurrentPath = file.getAbsolutePath();
                    takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                } catch (IOException e) {
                    e.printStackTrace();
                    mCurrentPath = null;
                }
                startActivityForResult(takeVideoIntent, actionCode);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG) Log.d(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        File tmp;
        Uri selectedImage;
        Uri selectedVideo;
        String path;
        // Camera results are read from the file at mCurrentPath, not from data. Picker results
        // arrive as a content Uri in data and are copied first. A result other than RESULT_OK, or
        // a missing file, adds nothing. Each success adds one entry, hides the hint and shows the
        // list.
        switch (requestCode) {
            case ACTION_TAKE_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera may report RESULT_OK without having written the file, so its
                    // existence is checked before adding.
                    if (mCurrentPath != null && (tmp = new File(mCurrentPath)).exists()) {
                        // success -> put image in list and view on display!
                        if (DEBUG)
                            Log.d(TAG, "Path: " + mCurrentPath + "\n      " + tmp.getAbsolutePath() + "\nSize: " + tmp.length());
                        recycleViewAdapter.addItem(new MMediaReference(new MEntityHeader(), -1L, 0L, "", Feedbacks.MediaType.IMAGE, tmp.getAbsolutePath(), 0L, Feedbacks.MediaExtra.NOTHING));
                        mediaHint.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case ACTION_TAKE_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    if (mCurrentPath != null && (tmp = new File(mCurrentPath)).exists()) {
                        // success -> put video in list and view on display!
                        recycleViewAdapter.addItem(new MMediaReference(new MEntityHeader(), -1L, 0L, "", Feedbacks.MediaType.VIDEO, tmp.getAbsolutePath(), 0L, Feedbacks.MediaExtra.NOTHING));
                        mediaHint.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case ACTION_PICK_IMAGE_FROM_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    // For picker results the Uri in data is the only reference to the chosen
                    // content.
                    selectedImage = data.getData();
                    path = saveToApplicationDir(selectedImage, Feedbacks.MediaType.IMAGE);
                    if (DEBUG) Log.d(TAG, "image path: " + path);
                    // A null path means the copy failed and its partial file was already deleted.
                    if (path != null && new File(path).exists()) {
                        // path exists and is valid
                        tmp = new File(path);
                        // succes -> put image in list and view on display!
                        recycleViewAdapter.addItem(new MMediaReference(new MEntityHeader(), -1L, 0L, "", Feedbacks.MediaType.IMAGE, tmp.getAbsolutePath(), 0L, Feedbacks.MediaExtra.NOTHING));
                        mediaHint.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case ACTION_PICK_VIDEO_FROM_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    selectedVideo = data.getData();
                    // Video picks follow the same copy-then-check path as images.
                    path = saveToApplicationDir(selectedVideo, Feedbacks.MediaType.VIDEO);
                    if (path != null && new File(path).exists()) {
                        // succes -> put video in list and view on display!
                        tmp = new File(path);
                        recycleViewAdapter.addItem(new MMediaReference(new MEntityHeader(), -1L, 0L, "", Feedbacks.MediaType.VIDEO, tmp.getAbsolutePath(), 0L, Feedbacks.MediaExtra.NOTHING));
                        mediaHint.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Copies the content behind uri into a new file from MediaUtil.createMediaFile and returns
     * that file's path. Any exception from opening, creating or copying makes it return null. If
     * the resolver hands back a null stream, the new file stays empty and its path is still
     * returned.
     */
    @Nullable
    private String saveToApplicationDir(Uri uri, Feedbacks.MediaType type) {
        InputStream in = null;
        FileOutputStream out = null;
        String path = null;
        try {
            in = getContext().getContentResolver().openInputStream(uri);
            // add a draft file -> needs a valid path for success!
            File file = MediaUtil.createMediaFile(getContext(), type, null);
            path = file.getPath();
            out = new FileOutputStream(file);

            // Copies in 1024-byte chunks. read returns -1 at end of stream, and the > 0 test ends
            // the loop there.
            byte[] buf = new byte[1024];
            int len;
            if (in != null) {
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        } catch (Exception e) {
            if (DEBUG) Log.d(TAG, "image file not found");
            e.printStackTrace();
            // A copy that failed midway is not handed on as an attachment.
            if (path != null) {
                new File(path).delete();
                path = null;
            }
        } finally {
            // Output is closed before input. close() swallows IOException, so one failing close
            // does not skip the other.
            close(out);
            close(in);
        }
        return path;
    }

    /**
     * Null-tolerant close that only logs failures, so it can run on streams that were never
     * opened.
     */
    private void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On any failure, isRecording stays false and the image and video buttons stay enabled. The
     * recorder is released and the orientation lock taken first is undone.
     */
    private void startAudioRecord() {
        try {
            // lock the Orientation on the current state
            OrientationUtils.lockOrientation(getActivity());

            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, output file and encoder, then
            // prepare and start. Any other order throws IllegalStateException, which lands in the
            // catch below.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

            File file = MediaUtil.createMediaFile(getContext(), Feedbacks.MediaType.AUDIO, null);
            // Save a file: path for use with ACTION_VIEW intents
            mCurrentPath = file.getAbsolutePath();
            // mCurrentPath now holds the audio file until stopAudioRecord reads it back.
            recorder.setOutputFile(mCurrentPath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            recorder.setOnInfoListener(new MyOnInfoListener());
            recorder.setOnErrorListener(new MyOnErrorListener());
            recorder.prepare();
            recorder.start();

            // Camera and picker are blocked while recording, because a camera launch would
            // overwrite mCurrentPath with its own file.
            btnAddImage.setEnabled(false);
            btnAddVideo.setEnabled(false);

            // Set only after start() returned, so any exception above leaves it false.
            isRecording = true;
            // pop a hint for start recording
            Toast.makeText(getActivity(), R.string.audio_start, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            OrientationUtils.unlockOrientation(getActivity());
            // pop a error massage
            Toast.makeText(getActivity(), R.string.audio_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Expects a recorder that was started. Whatever happens, the finally block releases the
     * recorder, resets state, unlocks the orientation and enables the buttons again. If stop()
     * throws, the file is not added.
     */
    private void stopAudioRecord() {
        try {
            // stop() throws a RuntimeException when no valid audio was captured, for example when
            // stopped right after starting. The catch then skips adding the file.
            recorder.stop();

            File tmp = new File(mCurrentPath);
            // The file is added only if it exists.
            if (tmp.exists()) {
                recycleViewAdapter.addItem(new MMediaReference(new MEntityHeader(), -1L, 0L, "", Feedbacks.MediaType.AUDIO, tmp.getAbsolutePath(), 0L, Feedbacks.MediaExtra.NOTHING));
                mediaHint.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recorder.release();
            recorder = null;
            btnAddImage.setEnabled(true);
            btnAddVideo.setEnabled(true);
            isRecording = false;

            // unlock the Orientation
            OrientationUtils.unlockOrientation(getActivity());

            // pop a hint for stop recording
            Toast.makeText(getActivity(), R.string.audio_stop, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads both fields, because this watcher is attached to both and the callback does not
        // say which one changed.
        if (mEditText != null) {
            mDescription = mEditText.getText().toString();
        }
        if (mEditTextPhone != null) {
            mContestTelNum = mEditTextPhone.getText().toString();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (DEBUG) Log.d(TAG, "onRequestPermissionsResult() - requestCode: " + requestCode);
        // Only the audio request code is handled. When granted, recording starts right away and
        // the button reflects whether it did. When denied, the code only logs whether a rationale
        // should be shown, and the user must tap again to be asked again.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        if (DEBUG) Log.d(TAG, "onRequestPermissionsResult - granted");
                        // permission was granted,
                        try {
                            startAudioRecord();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                        btnAddAudio.setSelected(isRecording);

                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                getActivity(), Manifest.permission.RECORD_AUDIO)) {
                            if (DEBUG) Log.d(TAG, "shouldShowRequestPermissionRationale");
                        } else {
                            if (DEBUG) Log.d(TAG, "NO PERMISSIONS GIVEN!");
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * True if media is currently recording.
     *
     * @return true if media is currently recording
     */
    public boolean isRecording() {
        // The host can query this before leaving the fragment.
        return isRecording;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Maps the checked radio button to a grade. It returns null when nothing is checked (the group
     * then reports -1) or the id is unknown. It needs radioGroupRating, so it works only after
     * onCreateView.
     */
    @Nullable
    public Feedbacks.Grades getRating() {
        Feedbacks.Grades grades;
        switch (radioGroupRating.getCheckedRadioButtonId()) {
            case R.id.rating_pos_pos:
                grades = Feedbacks.Grades.POSPOS;
                break;
            case R.id.rating_pos:
                grades = Feedbacks.Grades.POS;
                break;
            case R.id.rating_neutral:
                grades = Feedbacks.Grades.NEUTRAL;
                break;
            case R.id.rating_neg:
                grades = Feedbacks.Grades.NEG;
                break;
            case R.id.rating_neg_neg:
                grades = Feedbacks.Grades.NEGNEG;
                break;
            default:
                grades = null;
        }
        return grades;
    }

    /**
     * Starts true on a fresh start and follows the third-party-rights checkbox afterwards.
     */
    public boolean isMediaCopyright() {
        return mMediaCopyright;
    }

    /**
     * Set to true on a fresh start and restored from the bundle afterwards.
     */
    public boolean isMediaNoFaces() {
        return mMediaNoFaces;
    }

    @Nullable
    public MSlogan getSlogan() {
        return mSlogan;
    }

    /**
     * Gets the selected Category.
     *
     * @return null if no Category selected.
     */
    @Nullable
    public MCategory getCategory() {
        return mCategory;
    }

    /**
     * Returns true if a Slogan is selected. Returns false if <bitte auswählen> is selected.
     *
     * @return true if a Slogan is selected. Returns false if <bitte auswählen> is selected.
     */
    public boolean isSloganSelected() {
        // Compares with the placeholder id -1 from position 0. It expects mSlogan to hold an item,
        // so call it after the spinner has reported a selection.
        return mSlogan.getSloganId() != SPINNER_CHOOSE_ENTRY_ID;
    }

    /**
     * Returns true if a Category is selected. Returns false if <bitte auswählen> is selected.
     *
     * @return true if a Category is selected. Returns false if <bitte auswählen> is selected.
     */
    public boolean isCategorySelected() {
        // Same test for categories, reading getId() rather than a slogan-specific id.
        return mCategory.getId() != SPINNER_CHOOSE_ENTRY_ID;
    }

    public String getContestTelNumber() {
        // Returns the typed number only while the contest checkbox is checked, and an empty string
        // otherwise.
        return mPhoneNumberContest ? mContestTelNum : "";
    }

    /**
     * When a text field loses focus, hides the soft keyboard for that field's window and copies
     * both fields into the mirrored strings, the same refresh onTextChanged does.
     */
    protected class MyFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {   // now the EditText lost his focus
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                if (mEditText != null) {
                    mDescription = mEditText.getText().toString();
                }
                if (mEditTextPhone != null) {
                    mContestTelNum = mEditTextPhone.getText().toString();
                }
            }
        }
    }

    // listeners for media recorder
    protected class MyOnInfoListener implements MediaRecorder.OnInfoListener {

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            // Only logs. No info event changes the recording state or stops the recorder.
            switch (what) {
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                    if (DEBUG) {
                        Log.d(TAG, "OnInfoListener: MEDIA_RECORDER_INFO_MAX_DURATION_REACHED " + what + " " + extra);
                    }
                    break;
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                    if (DEBUG) {
                        Log.d(TAG, "OnInfoListener: MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED " + what + " " + extra);
                    }
                    break;
                case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
                    if (DEBUG) {
                        Log.d(TAG, "OnInfoListener: MEDIA_RECORDER_INFO_UNKNOWN " + what + " " + extra);
                    }
                    break;
                default:
                    if (DEBUG) {
                        Log.d(TAG, "OnInfoListener: " + what + " " + extra);
                    }
            }
        }
    }

    protected class MyOnErrorListener implements MediaRecorder.OnErrorListener {

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            // Any recorder error ends recording through stopAudioRecord, which releases the
            // recorder, re-enables the image and video buttons and unlocks orientation, before the
            // error kind is logged.
            stopAudioRecord();
            switch (what) {
                case MediaRecorder.MEDIA_ERROR_SERVER_DIED:
                    if (DEBUG) {
                        Log.d(TAG, "OnErrorListener: MEDIA_ERROR_SERVER_DIED " + what + " " + extra);
                    }
                    break;
                case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
                    if (DEBUG) {
                        Log.d(TAG, "OnErrorListener: MEDIA_RECORDER_ERROR_UNKNOWN " + what + " " + extra);
                    }
                    break;
                default:
                    if (DEBUG) {
                        Log.d(TAG, "OnErrorListener: " + what + " " + extra);
                    }
            }
        }
    }
}
