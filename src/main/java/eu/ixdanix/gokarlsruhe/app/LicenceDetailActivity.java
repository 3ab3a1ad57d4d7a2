package eu.ixdanix.gokarlsruhe.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;

/**
 * Shows the full licence text for the library chosen in a list, picked by that list position, and
 * uses the passed library name as the title.
 */
public class LicenceDetailActivity extends AppCompatActivity {
    //define Integer Values for the selected lib
    private Integer selectedLicenceId;
    private String selectedLicenceTitle;

    /**
     * These constants give names to the list positions used in the switches below, but the
     * switches match on the literal numbers, so both must be kept in step with the list order.
     */
    final int ANDROID_ASYNC = 0;
    final int ANDROID_SDK = 1;
    final int BUMTECH_GLIDE = 2;
    final int CONVERTER_PROTOBUF = 3;
    final int FIREBASE = 4;
    final int GREENBOT_EVENTBUS = 5;
    final int PLAY_SERVICES = 6;
    final int RETROFIT = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //get the TextView for changing the text
        TextView myLicence_TextView = (TextView) findViewById(R.id.myLicence_TextView);
        //get which licence is clicked in the listview
        selectedLicenceId = getIntent().getIntExtra("clickedPosition", 0);
        // This may be null if the extra is absent; the title is then set from a null value in
        // onResume.
        selectedLicenceTitle = getIntent().getStringExtra("selectedLibName");

        //set the text to the TextView
        switch (selectedLicenceId) {
            case 0:
                // Assertions are normally disabled on Android, so this does not stop a null view
                // from reaching setText.
                assert myLicence_TextView != null;
                myLicence_TextView.setText(R.string.settings_licence_expanded_Apache);
                break;
            case 1:
                assert myLicence_TextView != null;
                myLicence_TextView.setText(R.string.settings_licence_expanded_Android_SDK);
                break;
            case 2:
                assert myLicence_TextView != null;
                myLicence_TextView.setText(R.string.settings_licence_expanded_Glide);
                break;
            case 3:
                assert myLicence_TextView != null;
                myLicence_TextView.setText(R.string.settings_licence_expanded_Apache);
                break;
            case 4:
                assert myLicence_TextView != null;
                myLicence_TextView.setText(R.string.settings_licence_expanded_Apache);
                break;
            case 5:
                assert myLicence_TextView != null;
                myLicence_TextView.setText(R.string.settings_licence_expanded_Apache);
                break;
            case 6:
                assert myLicence_TextView != null;
                myLicence_TextView.setText(R.string.settings_licence_expanded_CreativeCommons);
                break;
            case 7:
                assert myLicence_TextView != null;
                myLicence_TextView.setText(R.string.settings_licence_expanded_Apache);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The generic title is set first and stays for positions outside 0 to 7; every known
            // position replaces it with the passed library name.
            actionBar.setTitle(DebugSettings.setDebugTitle(getResources().getString(R.string.title_activity_settings_licence_details)));
        }
        //changing titles when clicked
        switch (selectedLicenceId) {
            case 0:
                if (actionBar != null) {
                    actionBar.setTitle(DebugSettings.setDebugTitle(selectedLicenceTitle));
                }
                break;
            case 1:
                if (actionBar != null) {
                    actionBar.setTitle(DebugSettings.setDebugTitle(selectedLicenceTitle));
                }
                break;
            case 2:
                if (actionBar != null) {
                    actionBar.setTitle(DebugSettings.setDebugTitle(selectedLicenceTitle));
                }
                break;
            case 3:
                if (actionBar != null) {
                    actionBar.setTitle(DebugSettings.setDebugTitle(selectedLicenceTitle));
                }
                break;
            case 4:
                if (actionBar != null) {
                    actionBar.setTitle(DebugSettings.setDebugTitle(selectedLicenceTitle));
                }
                break;
            case 5:
                if (actionBar != null) {
                    actionBar.setTitle(DebugSettings.setDebugTitle(selectedLicenceTitle));
                }
                break;
            case 6:
                if (actionBar != null) {
                    actionBar.setTitle(DebugSettings.setDebugTitle(selectedLicenceTitle));
                }
                break;
            case 7:
                if (actionBar != null) {
                    actionBar.setTitle(DebugSettings.setDebugTitle(selectedLicenceTitle));
                }
                break;
            default:
                break;
        }
    }


}
