/*
 * Shows the licence text for one library chosen in a list on an earlier screen. The starting
 * Intent carries the clicked list position and the library name. onCreate maps the position,
 * through the position constants, to a licence string resource and puts it in the text view.
 * onResume first sets a generic title and then, for any known position, replaces it with the
 * passed library name.
 */
package eu.ixdanix.gokarlsruhe.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;

public class LicenceDetailActivity extends AppCompatActivity {
    //define Integer Values for the selected lib
    private Integer selectedLicenceId;
    /**
     * Library name from the Intent, used as the toolbar title; it is null if the extra is absent.
     */
    private String selectedLicenceTitle;

    /**
     * These constants give names to the list positions used in the switches below, so they must
     * be kept in step with the list order.
     */
    final int ANDROID_ASYNC = 0;
    final int ANDROID_SDK = 1;
    final int BUMPTECH_GLIDE = 2;
    final int CONVERTER_PROTOBUF = 3;
    final int FIREBASE = 4;
    final int GREENROBOT_EVENTBUS = 5;
    final int PLAY_SERVICES = 6;
    /**
     * Positions above this, or negative ones, fall to the default branches in both switches.
     */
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
        // A missing position extra defaults to 0, so that case shows the ANDROID_ASYNC licence.
        selectedLicenceTitle = getIntent().getStringExtra("selectedLibName");

        //set the text to the TextView
        switch (selectedLicenceId) {
            // Several positions share one text. For example, position 3 (CONVERTER_PROTOBUF) and
            // position 7 (RETROFIT) both show the Apache licence string.
            case ANDROID_ASYNC:
                // These checks only run when Java assertions are enabled; otherwise execution goes
                // straight to setText.
                assert myLicence_TextView != null;
                myLicence_TextView.setText(R.string.settings_licence_expanded_Apache);
                break;
            case ANDROID_SDK:
                assert myLicence_TextView != null;
                myLicence_TextView.setText(R.string.settings_licence_expanded_Android_SDK);
                break;
            case BUMPTECH_GLIDE:
                assert myLicence_TextView != null;
                myLicence_TextView.setText(R.string.settings_licence_expanded_Glide);
                break;
            case CONVERTER_PROTOBUF:
                assert myLicence_TextView != null;
                myLicence_TextView.setText(R.string.settings_licence_expanded_Apache);
                break;
            case FIREBASE:
                assert myLicence_TextView != null;
                myLicence_TextView.setText(R.string.settings_licence_expanded_Apache);
                break;
            case GREENROBOT_EVENTBUS:
                assert myLicence_TextView != null;
                myLicence_TextView.setText(R.string.settings_licence_expanded_Apache);
                break;
            case PLAY_SERVICES:
                assert myLicence_TextView != null;
                // Position 6 is the only one mapped to the Creative Commons text.
                myLicence_TextView.setText(R.string.settings_licence_expanded_CreativeCommons);
                break;
            case RETROFIT:
                assert myLicence_TextView != null;
                myLicence_TextView.setText(R.string.settings_licence_expanded_Apache);
                break;
            // An unknown position leaves the text view with whatever the layout defines.
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The generic title is set first, so it remains for any position the switch below does
            // not match.
            actionBar.setTitle(DebugSettings.setDebugTitle(getResources().getString(R.string.title_activity_settings_licence_details)));
        }
        //changing titles when clicked
        switch (selectedLicenceId) {
            // Every known position sets the same thing, the passed library name. For example,
            // position 5 shows the name sent with the click rather than a fixed string.
            case ANDROID_ASYNC:
                if (actionBar != null) {
                    actionBar.setTitle(DebugSettings.setDebugTitle(selectedLicenceTitle));
                }
                break;
            case ANDROID_SDK:
                if (actionBar != null) {
                    actionBar.setTitle(DebugSettings.setDebugTitle(selectedLicenceTitle));
                }
                break;
            case BUMPTECH_GLIDE:
                if (actionBar != null) {
                    actionBar.setTitle(DebugSettings.setDebugTitle(selectedLicenceTitle));
                }
                break;
            case CONVERTER_PROTOBUF:
                if (actionBar != null) {
                    actionBar.setTitle(DebugSettings.setDebugTitle(selectedLicenceTitle));
                }
                break;
            case FIREBASE:
                if (actionBar != null) {
                    actionBar.setTitle(DebugSettings.setDebugTitle(selectedLicenceTitle));
                }
                break;
            case GREENROBOT_EVENTBUS:
                if (actionBar != null) {
                    actionBar.setTitle(DebugSettings.setDebugTitle(selectedLicenceTitle));
                }
                break;
            case PLAY_SERVICES:
                if (actionBar != null) {
                    actionBar.setTitle(DebugSettings.setDebugTitle(selectedLicenceTitle));
                }
                break;
            case RETROFIT:
                if (actionBar != null) {
                    actionBar.setTitle(DebugSettings.setDebugTitle(selectedLicenceTitle));
                }
                break;
            // An out-of-range position keeps the generic title set above.
            default:
                break;
        }
    }


}
