/*
 * Hosts the app's main screen: a navigation drawer whose header reflects the sign-in state, and a
 * single container that swaps between the main, shared-feedback, news and debug fragments.
 * onCreate builds the drawer UI, starts MainService, restores or creates the fragments by tag and
 * attaches a headless LoginFragment whose callbacks route back into switchAccount. switchAccount
 * reads the current user from SharedData, updates the header and sets isSignedIn, which
 * updateDrawerMenu then uses to enable or disable the profile, shared-feedback and new-feedback
 * entries and the floating button. The activity also watches the push-message preference to
 * subscribe or unsubscribe the news topic, listens for the token-registration broadcast, and
 * refreshes the fragments' lists when an UPDATE_FEEDBACK_LISTS event arrives on the EventBus.
 */
package eu.ixdanix.gokarlsruhe.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.common.api.Status;

import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgLocationCmd;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteCmd;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgSyncTask;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgUI;
import eu.ixdanix.gokarlsruhe.app.common.MainService;
import eu.ixdanix.gokarlsruhe.app.common.SharedData;
import eu.ixdanix.gokarlsruhe.app.fragments.DebugFragment;
import eu.ixdanix.gokarlsruhe.app.fragments.LoginFragment;
import eu.ixdanix.gokarlsruhe.app.fragments.MAMainFragment;
import eu.ixdanix.gokarlsruhe.app.fragments.MANewsFragment;
import eu.ixdanix.gokarlsruhe.app.fragments.MASharedTabViewFragment;
import eu.ixdanix.gokarlsruhe.app.gcm.GcmSubscribeTopic;
import eu.ixdanix.gokarlsruhe.app.gcm.GcmUnsubscribeTopic;
import eu.ixdanix.gokarlsruhe.app.gcm.RegistrationIntentService;
import eu.ixdanix.gokarlsruhe.app.model.MUser;
import eu.ixdanix.gokarlsruhe.app.net.SynchronizeManager;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;
import eu.ixdanix.gokarlsruhe.app.util.GooglePlayServiceUtil;
import eu.ixdanix.gokarlsruhe.app.util.SharedPrefs;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;

import java.util.EnumSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Hauptfenster (Einstiegspunkt)
 *
 * Hinweis: Anzeige von MAMainFragment oder MASharedTabViewFragment
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        LoginFragment.LoginHandler, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "MainActivity";

    /**
     * Exposed as a public constant so other classes can read the debug switch configured in
     * DebugSettings.
     */
    public static final boolean DEBUG = DebugSettings.MAIN_ACTIVITY_DEBUG;

    /**
     * Selectors passed to updateDrawerMenu: the main menu shows the top, middle and bottom item
     * groups, while the account menu shows only the sign group.
     */
    private static final int DRAWER_MAIN_MENU = 0;
    private static final int DRAWER_ACCOUNT_MENU = 1;

    /**
     * Tags under which each fragment is registered with the FragmentManager; onCreate uses them to
     * find the fragments again after the activity is recreated.
     */
    public static final String MAIN_FRAGMENT_TAG = "MAIN_FRAGMENT";
    private static final String SHARED_TV_FRAGMENT_TAG = "SHARED_TV_FRAGMENT";

    public static final String NEWS_FRAGMENT_TAG = "NEWS_FRAGMENT";
    private static final String LOGIN_FRAGMENT_TAG = "LOGIN_FRAGMENT_TAG";
    private static final String DEBUG_FRAGMENT_TAG = "DEBUG_FRAGMENT";

    /**
     * Kept so onDestroy can stop the same service that onCreate started.
     */
    private Intent mainServiceIntent;

    private ImageView mImageViewAvatar;

    /**
     * Set only by switchAccount and read by updateDrawerMenu; it has to be current before the menu
     * is refreshed.
     */
    private boolean isSignedIn;

    private NavigationView mNavigationView;
    private DrawerLayout mDrawer;
    private ToggleButton mToggleButton;

    /**
     * Cached fragment instances; after a recreation any fragment never shown is null, so the
     * navigation handler creates it on first use.
     */
    private MAMainFragment mMainFragment;
    private MASharedTabViewFragment mSharedTabViewFragment;
    private MANewsFragment newsFragment;
    private LoginFragment loginFragment;
    private DebugFragment debugFragment;

    /**
     * Reference to this activity for the anonymous dialog listener, which calls finish on it.
     */
    private AppCompatActivity mActivity;

    private FloatingActionButton mFab;

    /**
     * Held so onStop can cancel an open dialog before the activity leaves the screen.
     */
    private AlertDialog mDialogCancel;
    private AlertDialog mDialogFeedback;

    /**
     * Request code for FeedbackActivity; onActivityResult switches on it to tell its results
     * apart.
     */
    private static final int REQUEST_FEEDBACK_RESULT = 1;

    /**
     * Action of the local broadcast the registration receiver listens for.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    /**
     * Preference key whose boolean tells whether the token reached the server; the receiver reads
     * it with a default of false.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Guards registerReceiver so that onCreate followed by onResume registers the receiver only
     * once; onPause clears it after unregistering.
     */
    private boolean isReceiverRegistered;

    /**
     * Order matters: initGui must run before switchAccount, because switchAccount and
     * updateDrawerMenu use mNavigationView and mToggleButton without null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mActivity = this;

        // The guard avoids registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initGui();

        // Starte MainService
        mainServiceIntent = new Intent(this, MainService.class);
        // The service keeps running across configuration changes; it is stopped only when the
        // activity is really finishing.
        startService(mainServiceIntent);

        // A null bundle means a fresh start, so the main fragment is placed in the container and
        // the login fragment is created; otherwise the framework has already re-added the
        // fragments and they are only looked up.
        if (savedInstanceState == null) {
            mMainFragment = new MAMainFragment();
            loadFragment(R.id.ma_fragment_container, mMainFragment, MAIN_FRAGMENT_TAG);

            loginFragment = new LoginFragment();
            // Added with a tag but no container, so the login fragment has no view and only drives
            // sign-in.
            getSupportFragmentManager().beginTransaction().add(loginFragment, LOGIN_FRAGMENT_TAG).commit();
        } else {
            // Each lookup returns null for a fragment that was never added before recreation.
            mMainFragment = (MAMainFragment) getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
            mSharedTabViewFragment = (MASharedTabViewFragment) getSupportFragmentManager().findFragmentByTag(SHARED_TV_FRAGMENT_TAG);
            newsFragment = (MANewsFragment) getSupportFragmentManager().findFragmentByTag(NEWS_FRAGMENT_TAG);
            loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LOGIN_FRAGMENT_TAG);
            debugFragment = (DebugFragment) getSupportFragmentManager().findFragmentByTag(DEBUG_FRAGMENT_TAG);
        }

        // Done in both branches so that a re-created LoginFragment reports its results to this
        // activity instance.
        loginFragment.setLoginHandler(this);

        // Fills the drawer header from any user already known to SharedData, before a sign-in
        // callback arrives.
        switchAccount();

        // Stores the platform's per-device identifier in the shared singleton for use elsewhere.
        SharedData.getInstance().setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        // Only logs the outcome of token registration; it does not change the UI.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Prüfe, ob der Token erfolgreich vom InstanceID-Server geholt worden ist und zum anderen Server geschickt wurde.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // A missing key counts as not sent, so a broadcast before the service has written
                // the flag is logged as an error.
                boolean sentToken = sharedPreferences.getBoolean(SENT_TOKEN_TO_SERVER, false);
                if (!sentToken) { // Ein Fehler ist aufgetreten.
                    Log.d(TAG, "An error occurred while either fetching the InstanceID token, sending the fetched token to the server or subscribing to the PubSub topic.");
                } else {
                    // Token ist bereits zum anderen Server gesendet worden und muss nicht erneut gesendet werden.
                    Log.d(TAG, "Token retrieved and sent to server!");
                }
            }
        };
        // Registers with LocalBroadcastManager, so only broadcasts sent inside this app reach the
        // receiver.
        registerReceiver();

        //SP Change: Subscribe to News Topic
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(SharedPrefs.SP_NAME, Context.MODE_PRIVATE);
        // Registered on the application context's named preferences, so onSharedPreferenceChanged
        // fires for changes made from any screen, for example the settings activity.
        sharedPref.registerOnSharedPreferenceChangeListener(this);

        // gcm: Start IntentService to register this application with GCM.
        if(GooglePlayServiceUtil.checkGooglePlayService(this)) {
            // Started only when Google Play services are available, because GCM registration
            // depends on them.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }


    /**
     * Fragment state is saved by the superclass; onCreate depends on it to find the fragments
     * again by tag.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Reacts only to the push-messages key; any other key is logged and ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
        Log.d(TAG, "SharedPreferenceChanged: " + key);
        if (SharedPrefs.SP_PUSH_MESSAGES_ACTIVE.equals(key)) {
            Log.d(TAG, "setNotifikation Settings");

            // If the key has been removed, the default value from SharedPrefs decides between
            // subscribing and unsubscribing.
            if (sharedPref.getBoolean(SharedPrefs.SP_PUSH_MESSAGES_ACTIVE, SharedPrefs.SP_PUSH_MESSAGES_ACTIVE_DEFAULT_VALUE)) {
                Log.d(TAG, "get News");

                // Both branches pass the same topic name, so turning the setting on and off
                // subscribes and unsubscribes the same topic.
                new GcmSubscribeTopic(this).execute("newsNotification");
            } else {
                Log.d(TAG, "don't get News");

                new GcmUnsubscribeTopic(this).execute("newsNotification");
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Unregisters before super.onPause and clears the flag so the following onResume registers
     * again.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
        super.onPause();
    }


    /**
     * Re-registers the receiver on every return to the foreground; the flag keeps this from
     * doubling the registration made in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title passes through DebugSettings.setDebugTitle before it is shown.
            actionBar.setTitle(DebugSettings
                    .setDebugTitle(getResources().getString(R.string.title_activity_main)));
        }

        registerReceiver();
    }


    /**
     * Cancels any open feedback or exit dialog so no dialog window stays attached to a stopped
     * activity.
     */
    @Override
    protected void onStop() {
        if (mDialogFeedback != null) {
            mDialogFeedback.cancel();
        }
        if (mDialogCancel != null) {
            mDialogCancel.cancel();
        }
        super.onStop();
    }


    /**
     * Leaves the EventBus on every destroy, including rotation, so no event is delivered to a dead
     * instance.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // isFinishing is false for a configuration change, so rotation keeps MainService running
        // and the login session open.
        if (isFinishing()) {
            stopService(mainServiceIntent);

            loginFragment.close();
        }

        super.onDestroy();
    }

    /**
     * A first back press closes an open drawer; only when it is already closed does the default
     * back handling run.
     */
    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true without inflating any items, so the toolbar gets an empty options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * Handles the home button itself and returns true; every other item goes to the superclass,
     * whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            // Pops a fragment only when the back stack is non-empty; with an empty stack the click
            // does nothing.
            case android.R.id.home:
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                }
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }


    /**
     * Fragment entries reuse the cached instance or create one, replace the container and mark the
     * item checked; activity entries only start the activity. Every branch closes the drawer and
     * the method returns true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_main: {
                // Lazy creation is needed because after recreation the field is null if this
                // fragment was never shown.
                if (mMainFragment == null) {
                    mMainFragment = new MAMainFragment();
                }
                loadFragment(R.id.ma_fragment_container, mMainFragment, MAIN_FRAGMENT_TAG);
                menuItem.setChecked(true);
                closeDrawer();
            }
            break;
            case R.id.nav_shared: {
                if (mSharedTabViewFragment == null) {
                    mSharedTabViewFragment = new MASharedTabViewFragment();
                }
                loadFragment(R.id.ma_fragment_container, mSharedTabViewFragment, SHARED_TV_FRAGMENT_TAG);
                menuItem.setChecked(true);
                closeDrawer();
            }
            break;
            case R.id.nav_news: {
                if (newsFragment == null) {
                    newsFragment = new MANewsFragment();
                }
                loadFragment(R.id.ma_fragment_container, newsFragment, NEWS_FRAGMENT_TAG);
                menuItem.setChecked(true);
                closeDrawer();
            }
            break;
            // Map, profile, settings, help and imprint open separate activities and do not check
            // the item, so the highlighted entry stays on the current fragment.
            case R.id.nav_maps: {
                startActivity(new Intent(this, MapActivity.class));
                closeDrawer();
            }
            break;
            case R.id.nav_feedback:
                showFeedbackDialog();
                closeDrawer();
                break;
            case R.id.nav_profile: {
                Intent profilIntent = new Intent(this, ProfilActivity.class);
                startActivity(profilIntent);
                closeDrawer();
            }
            break;
            case R.id.nav_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                closeDrawer();
                break;
            case R.id.nav_help:
                startActivity(new Intent(this, HelpActivity.class));
                closeDrawer();
                break;
            case R.id.nav_impressum:
                startActivity(new Intent(this, ImpressumActivity.class));
                closeDrawer();
                break;
            // Signing out first and then in again forces the account picker; the resulting
            // callbacks run switchAccount.
            case R.id.nav_change_account:
                loginFragment.signOut();
                loginFragment.signIn();
                closeDrawer();
                break;
            case R.id.nav_logout:
                loginFragment.signOut();
                closeDrawer();
                break;
            case R.id.nav_debug: {
                if (debugFragment == null) {
                    debugFragment = new DebugFragment();
                }
                loadFragment(R.id.ma_fragment_container, debugFragment, DEBUG_FRAGMENT_TAG);
                menuItem.setChecked(true);
                closeDrawer();
            }
            break;
            // Any unmatched id falls back to the main fragment, the same as nav_main.
            default: {
                if (mMainFragment == null) {
                    mMainFragment = new MAMainFragment();
                }
                loadFragment(R.id.ma_fragment_container, mMainFragment, MAIN_FRAGMENT_TAG);
                menuItem.setChecked(true);
                closeDrawer();
            }
            break;
        }

        // Returning true tells NavigationView to show the clicked item as selected.
        return true;
    }

    /**
     * Relies on mDrawer, which initGui sets only when the navigation view exists.
     */
    private void closeDrawer() {
        mDrawer.closeDrawer(GravityCompat.START);
    }


    /**
     * Offers a choice between location and route feedback and starts FeedbackActivity for a
     * result; the dialog is stored so onStop can cancel it.
     */
    private void showFeedbackDialog() {
        AlertDialog.Builder builderI = new AlertDialog.Builder(this);

        builderI.setTitle(getResources().getString(R.string.dialog_feedback_title))
                .setItems(getResources().getStringArray(R.array.dialog_feedback_item_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index follows the order of the string array: 0 is location, 1 is
                        // route; any other index does nothing and leaves the dialog open.
                        if (which == 0) {    // Standort-Feedback
                            dialog.cancel();

                            Intent intentLP = new Intent(getApplicationContext(), FeedbackActivity.class);
                            // FeedbackActivity reads the feedback type from this extra key.
                            intentLP.putExtra("key_feedback_type", CommonFields.FeedbackType.LOCATION);
                            startActivityForResult(intentLP, REQUEST_FEEDBACK_RESULT);
                        } else if (which == 1) {  // Routen-Feedback
                            dialog.cancel();

                            Intent intentRT = new Intent(getApplicationContext(), FeedbackActivity.class);
                            intentRT.putExtra("key_feedback_type", CommonFields.FeedbackType.ROUTE);
                            startActivityForResult(intentRT, REQUEST_FEEDBACK_RESULT);
                        }
                    }
                });

        //Create Dialog
        mDialogFeedback = builderI.create();
        // Show the builderI
        mDialogFeedback.show();
    }


    private void showConfirmCancelDialog() {
        // Not cancelable, so back or a touch outside does not dismiss it; only "Ja", which
        // finishes the activity, or "Abbrechen", which closes the dialog, do.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder
                .setMessage("Wollen Sie GoKarlsruhe wirklich beenden?")
                .setCancelable(false)
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        mActivity.finish();
                    }
                })
                .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Create alert dialog
        mDialogCancel = alertDialogBuilder.create();

        // Show it
        mDialogCancel.show();
    }


    /**
     * Each result code is tested on its own rather than in an else chain, so a code that matches
     * several checks runs every matching branch.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_FEEDBACK_RESULT:
                // Passing the menu item through onNavigationItemSelected creates
                // mSharedTabViewFragment if needed, so it is not null when setSelectedView is
                // called right after.
                if (resultCode == FeedbackActivity.RESULT_LOCATION_SENT) {
                    Log.d(TAG, "onActivityResult: Feedback Location ok");
                    onNavigationItemSelected(mNavigationView.getMenu().findItem(R.id.nav_shared));
                    // Tab 0 of the shared view lists locations; after route feedback tab 1 is
                    // selected instead.
                    mSharedTabViewFragment.setSelectedView(0);
                }
                if (resultCode == FeedbackActivity.RESULT_ROUTE_SENT) {
                    Log.d(TAG, "onActivityResult: Feedback Route ok");
                    onNavigationItemSelected(mNavigationView.getMenu().findItem(R.id.nav_shared));
                    mSharedTabViewFragment.setSelectedView(1);
                }
                // Codes 1 and 2 tell the service over the EventBus to end the open shared location
                // or route session.
                if (resultCode == 1) {
                    Log.d(TAG, "onActivityResult: Location Feedback canceled");
                    EventBus.getDefault().post(new MsgLocationCmd(MsgLocationCmd.Command.CANCEL_SHARED_LOCATION_SESSION));
                }
                if (resultCode == 2) {
                    Log.d(TAG, "onActivityResult: Route Feedback canceled");
                    EventBus.getDefault().post(new MsgRouteCmd(MsgRouteCmd.Command.CANCEL_SHARED_ROUTE_SESSION));
                }
                // Code 0 is only logged; no view changes.
                if (resultCode == 0) {
                    Log.d(TAG, "onActivityResult: Feedback error");
                }
                break;
        }
    }

    /**
     * Wires up the toolbar, the floating button and the drawer; every view it finds and checks may
     * be null, but the header views are used without checks once the navigation view exists.
     */
    private void initGui() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mFab = (FloatingActionButton) findViewById(R.id.fab);
        // The floating button opens the same feedback chooser as the drawer entry.
        if (mFab != null) {
            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFeedbackDialog();
                }
            });
        }

        // mDrawer, mToggleButton and all header listeners are set only when the navigation view
        // exists; later methods assume this.
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        if (mNavigationView != null) {
            // This method will trigger on item Click of navigation menu
            mNavigationView.setNavigationItemSelectedListener(this);
            // Get header view from NavigationView
            View headerView = mNavigationView.getHeaderView(0);

            // The toggle shows which of the two drawer menus is visible; updateDrawerMenu also
            // sets its state.
            mToggleButton = (ToggleButton) headerView.findViewById(R.id.account_view_icon_button);
            RelativeLayout relativeLayout_text = (RelativeLayout) headerView.findViewById(R.id.relativeLayout_account_text);
            // Tapping the account text flips the toggle and shows the account or main menu to
            // match the new state.
            relativeLayout_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mToggleButton.setChecked(!mToggleButton.isChecked());
                    if (mToggleButton.isChecked()) {
                        updateDrawerMenu(DRAWER_ACCOUNT_MENU);
                    } else {
                        updateDrawerMenu(DRAWER_MAIN_MENU);
                    }
                }
            });

            // The drawer toggle links the toolbar's navigation icon to opening and closing the
            // drawer.
            mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawer.addDrawerListener(toggle);
            // Every close resets the drawer to the main menu, so the account menu never stays open
            // on the next opening.
            mDrawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    updateDrawerMenu(DRAWER_MAIN_MENU);
                }
            });
            // Brings the toolbar icon in line with the drawer's current open or closed state.
            toggle.syncState();


            Button buttonLogin = (Button) headerView.findViewById(R.id.button_login_google);
            // loginFragment is assigned after initGui returns, but this listener reads it only
            // when clicked.
            buttonLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginFragment.signIn();
                }
            });
        }
    }

    /**
     * Replaces whatever fragment sits in the container; nothing is added to the back stack, so the
     * back button does not return to the previous fragment.
     */
    private void loadFragment(int containerViewId, Fragment fragment, String fragmentTag) {
        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // commit is asynchronous, so the new fragment is not attached yet when this method
        // returns.
        fragmentManager.beginTransaction()
                .replace(containerViewId, fragment, fragmentTag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }


    /**
     * Idempotent while registered: a second call returns without registering again until onPause
     * clears the flag.
     */
    private void registerReceiver() {
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(REGISTRATION_COMPLETE));
            isReceiverRegistered = true;
        }
    }


    /**
     * Called at start and on each sign-in or sign-out; it shows the signed-in or signed-out
     * header, sets isSignedIn and refreshes the drawer and the fragments' shared lists.
     */
    private void switchAccount() {
        View headerView = mNavigationView.getHeaderView(0);

        // The header contains both layouts; exactly one of them is made visible below.
        RelativeLayout headerViewSignedIn = (RelativeLayout) headerView.findViewById(R.id.relativeLayout_account_view);
        RelativeLayout headerViewSignedOut = (RelativeLayout) headerView.findViewById(R.id.relativeLayout_logout_view);

        // Hole persönliche Profildaten vom Server
        EventBus.getDefault().post(new MsgSyncTask(EnumSet.of(SynchronizeManager.SyncTask.GET_PROFILE)));

        // Aktualisiere Nutzerdaten
        MUser user = SharedData.getInstance().getCurrentUser();
        // A non-null current user in SharedData is the only test for being signed in.
        if (user != null) {
            isSignedIn = true;

            TextView textViewUserName = (TextView) headerView.findViewById(R.id.textView_nav_user_name);
            TextView textViewEmail = (TextView) headerView.findViewById(R.id.textView_nav_email);

            // Joins first and last name with a space; a null part appears as the text "null".
            String userName = user.getFirstName() + " " + user.getLastName();
            textViewUserName.setText(userName);
            textViewEmail.setText(user.getEmail());

            mImageViewAvatar = (ImageView) headerView.findViewById(R.id.imageView);
            // Glide loads the avatar as a bitmap, shows the person icon until it arrives and hands
            // the result to setResource below.
            Uri photoUri = Uri.parse(user.getAvatarUrl());
            Glide.with(this)
                    .load(photoUri)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(ContextCompat.getDrawable(this, R.drawable.ic_person))
                    .into(new BitmapImageViewTarget(mImageViewAvatar) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Wraps the loaded bitmap in a circular drawable, so the avatar
                            // appears round instead of square.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getApplicationContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            mImageViewAvatar.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            mImageViewAvatar = (ImageView) headerView.findViewById(R.id.imageView);
            // Tapping the avatar opens the profile screen, like the profile drawer entry.
            mImageViewAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent profilIntent = new Intent(MainActivity.this, ProfilActivity.class);
                    startActivity(profilIntent);

                    closeDrawer();
                }
            });

            // Hides the sign-in button layout and shows the account details.
            headerViewSignedOut.setVisibility(View.GONE);
            headerViewSignedIn.setVisibility(View.VISIBLE);
        } else {
            isSignedIn = false;

            headerViewSignedIn.setVisibility(View.GONE);
            headerViewSignedOut.setVisibility(View.VISIBLE);
        }

        // Runs after isSignedIn is set, so the enabled items and the floating button match the new
        // state.
        updateDrawerMenu(DRAWER_MAIN_MENU);

        // Each fragment is refreshed only if it exists, since a fragment never shown is null.
        if (mSharedTabViewFragment != null) {
            mSharedTabViewFragment.updateLists();
        }
        if (mMainFragment != null) {
            mMainFragment.updateSharedLRList();
        }
    }


    /**
     * Hides all four groups first and then shows only those of the chosen menu; an unknown id
     * leaves every group hidden and the toggle unchecked.
     */
    private void updateDrawerMenu(int menuId) {
        mNavigationView.getMenu().setGroupVisible(R.id.nav_menu_top, false);
        mNavigationView.getMenu().setGroupVisible(R.id.nav_menu_mid, false);
        mNavigationView.getMenu().setGroupVisible(R.id.nav_menu_bottom, false);
        mNavigationView.getMenu().setGroupVisible(R.id.nav_menu_sign, false);

        // Example: DRAWER_ACCOUNT_MENU makes only nav_menu_sign visible and checks the toggle;
        // DRAWER_MAIN_MENU shows top, mid and bottom and unchecks it.
        switch (menuId) {
            case DRAWER_MAIN_MENU:
                mNavigationView.getMenu().setGroupVisible(R.id.nav_menu_top, true);
                mNavigationView.getMenu().setGroupVisible(R.id.nav_menu_mid, true);
                mNavigationView.getMenu().setGroupVisible(R.id.nav_menu_bottom, true);
                break;
            case DRAWER_ACCOUNT_MENU:
                mNavigationView.getMenu().setGroupVisible(R.id.nav_menu_sign, true);
                break;
        }

        // Keeps the header toggle consistent when the menu is switched from code, such as after
        // the drawer closes.
        boolean toggleButton = (menuId == DRAWER_ACCOUNT_MENU);
        mToggleButton.setChecked(toggleButton);

        // Profile, shared feedback and new feedback stay visible but are disabled while signed
        // out; each item is null-checked in case the menu lacks it.
        MenuItem nav_profile = mNavigationView.getMenu().findItem(R.id.nav_profile);
        if (nav_profile!=null) {
            nav_profile.setEnabled(isSignedIn);
        }

        MenuItem nav_feedbacks = mNavigationView.getMenu().findItem(R.id.nav_shared);
        if (nav_feedbacks!=null) {
            nav_feedbacks.setEnabled(isSignedIn);
        }
        MenuItem nav_add_feedback = mNavigationView.getMenu().findItem(R.id.nav_feedback);
        if (nav_add_feedback!=null) {
            nav_add_feedback.setEnabled(isSignedIn);
        }

        // Besides disabling the button, its tint changes between two colours so the signed-out
        // state is visible.
        if (mFab != null) {
            mFab.setEnabled(isSignedIn);
            if(isSignedIn) {
                mFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#C0161C")));
            } else {
                mFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#bdbdbd")));
            }
        }
    }


    /**
     * Refreshes the header and drawer from the user that SharedData now holds.
     */
    @Override
    public void onSignedIn() {
        switchAccount();
    }


    /**
     * A failed sign-in leaves the UI as it is.
     */
    @Override
    public void onSignInFailed(LoginFragment.LoginResult result) {

    }


    /**
     * switchAccount runs before navigation, so the main fragment is shown with the drawer already
     * in its signed-out state.
     */
    @Override
    public void onSignedOut(Status status) {
        Log.d(TAG, "onSignedOut: " + status);
        switchAccount();

        // Nach der Abmeldung zurück auf MainFragment wechseln
        onNavigationItemSelected(mNavigationView.getMenu().findItem(R.id.nav_main));
    }


    /**
     * Revoked access is only logged; the header is not updated here.
     */
    @Override
    public void onAccessRevoked(Status status) {
        Log.d(TAG, "onAccessRevoked: " + status);
    }


    /**
     * Received from the EventBus after onCreate registers this activity; every message other than
     * UPDATE_FEEDBACK_LISTS is ignored.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(MsgUI msgUI) {
        Log.d(TAG, "Received MsgUI: " + msgUI.getMessage());
        // Refreshes the same two lists as the end of switchAccount, each only when its fragment
        // exists.
        switch (msgUI.getMessage()) {
            case UPDATE_FEEDBACK_LISTS:
                if (mSharedTabViewFragment != null) {
                    mSharedTabViewFragment.updateLists();
                }

                if (mMainFragment != null) {
                    mMainFragment.updateSharedLRList();
                }

                break;
            default:
                break;
        }
    }

}
