/*
 * Lets the user pick one of three media-approval choices in a dialog and stores the choice in
 * shared preferences under the key for one media type. newInstance puts the current choice and the
 * media type into the arguments, and onCreateDialog checks the matching radio button from them.
 * The OK button maps the checked button back to a MediaApproval, saves its number and calls
 * onContinue on a DialogListener. The listener is held in a field rather than in the arguments, so
 * after the fragment is recreated it is fetched again from the host SettingsActivity.
 */
package eu.ixdanix.gokarlsruhe.app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.SettingsActivity;
import eu.ixdanix.gokarlsruhe.app.util.SharedPrefs;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;

public class SEMediaDialogFragment extends AppCompatDialogFragment {

    private static final String TAG = SEMediaDialogFragment.class.getSimpleName();
    private static final boolean DEBUG = true;

    public static final String RADIO_BUTTON_VALUE_KEY = "RADIO_BUTTON_VALUE_KEY";
    private static final String MEDIA_APPROVAL_TYPE_KEY = "MEDIA_APPROVAL_TYPE_KEY";

    private DialogListener mDialogListener;
    private SettingsActivity.MediaApprovalType mMediaApprovalType;

    /**
     * Both enums go into the arguments as Serializable values so they survive recreation; the
     * listener is only a field.
     */
    public static SEMediaDialogFragment newInstance(DialogListener dialogListener, CommonFields.MediaApproval radioButtonValue, SettingsActivity.MediaApprovalType mediaApprovalType){
        SEMediaDialogFragment instance = new SEMediaDialogFragment();

        instance.setDialogListener(dialogListener);

        Bundle b = new Bundle();
        b.putSerializable(RADIO_BUTTON_VALUE_KEY, radioButtonValue);
        b.putSerializable(MEDIA_APPROVAL_TYPE_KEY, mediaApprovalType);
        instance.setArguments(b);

        return instance;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated without a parent because the AlertDialog hosts the view; the layout's root must
        // be a FrameLayout or the cast throws.
        FrameLayout dialogRootView = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_setting_media_dialog, null);

        final RadioGroup radioGroup = (RadioGroup) dialogRootView.findViewById(R.id.radioMediaGroup);
        // In order, the three buttons map to USE_RESEARCH_PROJECT, USE_PROJECT_PARTNER and
        // USE_GO_KARLSRUHE_USER, both when pre-checking and when saving.
        final RadioButton radioButton_hska = (RadioButton) dialogRootView.findViewById(R.id.radioButton_use_1);
        final RadioButton radioButton_partner = (RadioButton) dialogRootView.findViewById(R.id.radioButton_use_2);
        final RadioButton radioButton_goka = (RadioButton) dialogRootView.findViewById(R.id.radioButton_use_3);

        // getArguments must not be null, so the fragment has to come from newInstance, which
        // always sets both keys; mMediaApprovalType is assigned only inside this check.
        if(getArguments().containsKey(RADIO_BUTTON_VALUE_KEY) && getArguments().containsKey(MEDIA_APPROVAL_TYPE_KEY)) {
            CommonFields.MediaApproval mMediaApproval = (CommonFields.MediaApproval) getArguments().getSerializable(RADIO_BUTTON_VALUE_KEY);
            mMediaApprovalType = (SettingsActivity.MediaApprovalType) getArguments().getSerializable(MEDIA_APPROVAL_TYPE_KEY);

            // A null choice leaves every button unchecked, so OK saves nothing until the user
            // picks one.
            if (mMediaApproval != null) {
                switch (mMediaApproval) {
                    case USE_RESEARCH_PROJECT: {
                        radioButton_hska.setChecked(true);
                        break;
                    }
                    case USE_PROJECT_PARTNER: {
                        radioButton_partner.setChecked(true);
                        break;
                    }
                    case USE_GO_KARLSRUHE_USER: {
                        radioButton_goka.setChecked(true);
                        break;
                    }
                }
            }
        }

        Button buttonOk = (Button) dialogRootView.findViewById(R.id.button_setting_media_dialog_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns -1 when no button is checked, which matches none of the branches below.
                final int checkedId = radioGroup.getCheckedRadioButtonId();

                // Needed after recreation, when the field set by newInstance is gone; this cast
                // requires the host activity to be a SettingsActivity.
                if(mDialogListener == null)
                    mDialogListener = ((SettingsActivity)getActivity()).getDialogListener();

                // Each branch saves before calling onContinue, and apply updates the in-memory
                // preferences at once, so the listener already reads the new value.
                if(radioButton_hska.getId() == checkedId){
                    saveSharedPrefs(mMediaApprovalType, CommonFields.MediaApproval.USE_RESEARCH_PROJECT);
                    mDialogListener.onContinue();
                } else if(radioButton_partner.getId() == checkedId){
                    saveSharedPrefs(mMediaApprovalType, CommonFields.MediaApproval.USE_PROJECT_PARTNER);
                    mDialogListener.onContinue();
                } else if(radioButton_goka.getId() == checkedId){
                    saveSharedPrefs(mMediaApprovalType, CommonFields.MediaApproval.USE_GO_KARLSRUHE_USER);
                    mDialogListener.onContinue();
                }

                // The dialog is closed in every case, including when nothing was checked and
                // nothing was saved.
                getDialog().cancel();
            }
        });

        builder.setView(dialogRootView)
                .setTitle(getActivity().getResources().getString(R.string.pref_title_media));

        return builder.create();
    }

    /**
     * Chooses the preference key by media type and stores the approval as its int number. apply
     * updates memory at once and writes to disk later. The type must not be null, since a switch
     * on a null enum throws NullPointerException.
     */
    private void saveSharedPrefs(final SettingsActivity.MediaApprovalType type, final CommonFields.MediaApproval mediaApproval){
        switch (type) {
            case FEEDBACK: {
                getActivity().getSharedPreferences(SharedPrefs.SP_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putInt(SharedPrefs.SP_MEDIA_FEEDBACK_APPROVAL, mediaApproval.getNumber())
                        .apply();
                break;
            }
            case IMAGE: {
                getActivity().getSharedPreferences(SharedPrefs.SP_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putInt(SharedPrefs.SP_MEDIA_IMAGE_APPROVAL, mediaApproval.getNumber())
                        .apply();
                break;
            }
            case VIDEO: {
                getActivity().getSharedPreferences(SharedPrefs.SP_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putInt(SharedPrefs.SP_MEDIA_VIDEO_APPROVAL, mediaApproval.getNumber())
                        .apply();
                break;
            }
            case AUDIO: {
                getActivity().getSharedPreferences(SharedPrefs.SP_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putInt(SharedPrefs.SP_MEDIA_AUDIO_APPROVAL, mediaApproval.getNumber())
                        .apply();
                break;
            }
        }
    }

    public void setDialogListener(DialogListener mDialogListener) {
        this.mDialogListener = mDialogListener;
    }

    /**
     * Called only after a choice has been saved, never when OK is pressed with nothing checked.
     */
    public interface DialogListener{
        void onContinue();
    }

}
