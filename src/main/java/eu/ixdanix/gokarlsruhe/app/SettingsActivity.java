/*
 * Reads and writes the app's private preferences straight from its widgets. Server host and port
 * are saved together only when apply is pressed with a non-empty port; ServiceManager is then told
 * to rebuild its services. The checkboxes and the accuracy radio group save on each change. Media
 * approval rows open SEMediaDialogFragment, whose listener redraws the rows when the user
 * continues. Licence rows open LicenceDetailActivity with the row's position and name.
 */
package eu.ixdanix.gokarlsruhe.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import eu.ixdanix.gokarlsruhe.app.fragments.SEMediaDialogFragment;
import eu.ixdanix.gokarlsruhe.app.net.ServiceManager;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;
import eu.ixdanix.gokarlsruhe.app.util.SharedPrefs;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;

/**
 * Settings, stored in the prefs file SP_NAME with the keys and types their readers use: the app
 * server, push messages, media over WLAN only, the tracking accuracy, the four media approvals; and
 * the list of licences.
 */
public class SettingsActivity extends AppCompatActivity {

    private static final String MEDIA_DIALOG_TAG = "MEDIA_DIALOG";

    /** What a media approval is given for; the dialog stores it under that type's key. */
    public enum MediaApprovalType { FEEDBACK, IMAGE, VIDEO, AUDIO }

    /**
     * Opened once in onCreate; every read and write on this screen goes through it.
     */
    private SharedPreferences mPrefs;
    /**
     * Container that showApprovals empties and fills again on each call.
     */
    private LinearLayout mApprovals;

    /**
     * Redraws the approval rows after the dialog has stored a new choice, so each row shows the
     * current value.
     */
    private final SEMediaDialogFragment.DialogListener mDialogListener = new SEMediaDialogFragment.DialogListener() {
        @Override
        public void onContinue() {
            showApprovals();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(DebugSettings.setDebugTitle(getResources().getString(R.string.title_activity_settings)));
        }

        mPrefs = getSharedPreferences(SharedPrefs.SP_NAME, Context.MODE_PRIVATE);

        final EditText host = (EditText) findViewById(R.id.settings_server_host);
        final EditText port = (EditText) findViewById(R.id.settings_server_port);
        // The defaults ServiceManager reads with.
        host.setText(mPrefs.getString(SharedPrefs.SP_APP_SERVER_HOST, "https://api.cityfeedback.example"));
        port.setText(mPrefs.getString(SharedPrefs.SP_APP_SERVER_PORT, SharedPrefs.SP_APP_SERVER_PORT_DEFAULT_VALUE));
        findViewById(R.id.settings_server_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty port nothing is saved and the old server settings stay. The host
                // is trimmed and saved even if it is empty.
                if (port.getText().length() > 0) {
                    // commit() finishes writing before it returns, so the values are stored before
                    // updateServices runs.
                    mPrefs.edit().putString(SharedPrefs.SP_APP_SERVER_HOST, host.getText().toString().trim())
                            .putString(SharedPrefs.SP_APP_SERVER_PORT, port.getText().toString()).commit();
                    ServiceManager.updateServices(SettingsActivity.this);
                }
            }
        });

        bindCheckBox(R.id.settings_push, SharedPrefs.SP_PUSH_MESSAGES_ACTIVE, SharedPrefs.SP_PUSH_MESSAGES_ACTIVE_DEFAULT_VALUE);
        bindCheckBox(R.id.settings_media_wlan, SharedPrefs.SP_SYNC_MEDIA_WITH_WLAN_ACTIVE, SharedPrefs.SP_SYNC_MEDIA_WITH_WLAN_ACTIVE_DEFAULT_VALUE);

        // A button's index in this array is the stored accuracy value: 0 for high, 1 for mid, 2
        // for low.
        final int[] accuracyIds = {R.id.settings_accuracy_high, R.id.settings_accuracy_mid, R.id.settings_accuracy_low};
        RadioGroup accuracy = (RadioGroup) findViewById(R.id.settings_accuracy);
        // For example, a stored 1 checks the mid button.
        accuracy.check(accuracyIds[mPrefs.getInt(SharedPrefs.SP_TRACKING_ACCURACY, SharedPrefs.SP_TRACKING_ACCURACY_DEFAULT_VALUE)]);
        accuracy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to its index; checking the low button stores 2. An id
                // that is not in the array stores nothing.
                for (int value = 0; value < accuracyIds.length; value++) {
                    if (accuracyIds[value] == checkedId) {
                        mPrefs.edit().putInt(SharedPrefs.SP_TRACKING_ACCURACY, value).apply();
                    }
                }
            }
        });

        mApprovals = (LinearLayout) findViewById(R.id.settings_approvals);
        showApprovals();
        showLicences();
    }

    /** Called by SEMediaDialogFragment when it was recreated without its listener. */
    public SEMediaDialogFragment.DialogListener getDialogListener() {
        return mDialogListener;
    }

    /**
     * Shows the stored boolean, or the default when the key is unset, and writes every change back
     * with apply().
     */
    private void bindCheckBox(int viewId, final String key, boolean defaultValue) {
        CheckBox checkBox = (CheckBox) findViewById(viewId);
        checkBox.setChecked(mPrefs.getBoolean(key, defaultValue));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }

    /** One row per approval type with its stored choice, or the default its reader uses. */
    private void showApprovals() {
        // Cleared first so that a redraw after the dialog does not add duplicate rows.
        mApprovals.removeAllViews();
        String[] typeNames = getResources().getStringArray(R.array.settings_media_approval_types);
        String[] approvalNames = getResources().getStringArray(R.array.settings_media_approval_names);
        for (final MediaApprovalType type : MediaApprovalType.values()) {
            final CommonFields.MediaApproval approval = getApproval(type);
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.layout_spinner_item, mApprovals, false);
            // The type name is picked by enum ordinal and the approval name by the approval's
            // number, so both string arrays must be in the same order as those values.
            row.setText(typeNames[type.ordinal()] + ": " + approvalNames[approval.getNumber()]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SEMediaDialogFragment.newInstance(mDialogListener, approval, type)
                            .show(getSupportFragmentManager(), MEDIA_DIALOG_TAG);
                }
            });
            mApprovals.addView(row);
        }
    }

    /**
     * Maps each type to its preference key and default value, and AUDIO falls to the default
     * branch. For example, with the IMAGE key unset this returns USE_PROJECT_PARTNER.
     */
    private CommonFields.MediaApproval getApproval(MediaApprovalType type) {
        String key;
        CommonFields.MediaApproval defaultValue;
        switch (type) {
            case FEEDBACK:
                key = SharedPrefs.SP_MEDIA_FEEDBACK_APPROVAL;
                defaultValue = CommonFields.MediaApproval.USE_GO_KARLSRUHE_USER;
                break;
            case IMAGE:
                key = SharedPrefs.SP_MEDIA_IMAGE_APPROVAL;
                defaultValue = CommonFields.MediaApproval.USE_PROJECT_PARTNER;
                break;
            case VIDEO:
                key = SharedPrefs.SP_MEDIA_VIDEO_APPROVAL;
                defaultValue = CommonFields.MediaApproval.USE_RESEARCH_PROJECT;
                break;
            default:
                key = SharedPrefs.SP_MEDIA_AUDIO_APPROVAL;
                defaultValue = CommonFields.MediaApproval.USE_RESEARCH_PROJECT;
                break;
        }
        // The preference stores the approval's number, and forNumber turns it back into the enum.
        return CommonFields.MediaApproval.forNumber(mPrefs.getInt(key, defaultValue.getNumber()));
    }

    /**
     * Adds one row per licence name; a tap passes the row's index and name to
     * LicenceDetailActivity.
     */
    private void showLicences() {
        LinearLayout licences = (LinearLayout) findViewById(R.id.settings_licences);
        final String[] names = getResources().getStringArray(R.array.settings_licence_names);
        for (int i = 0; i < names.length; i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.layout_spinner_item, licences, false);
            row.setText(names[i]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SettingsActivity.this, LicenceDetailActivity.class)
                            .putExtra("clickedPosition", position)
                            .putExtra("selectedLibName", names[position]));
                }
            });
            licences.addView(row);
        }
    }
}
