/*
 * Runs the sign-in screen. It records the device id in SharedData and, when Google Play services
 * are available, attaches a LoginFragment that performs the sign-in work and reports back through
 * the LoginHandler callbacks. A silent sign-in is tried on every onStart. An interactive sign-in
 * needs a data-protection approval flag in SharedPreferences. Without that flag, the
 * DPDialogFragment is shown and sign-in resumes in onContinue. A successful sign-in logs an
 * analytics LOGIN event, opens MainActivity and finishes this activity.
 */
package eu.ixdanix.gokarlsruhe.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Status;
import com.google.firebase.analytics.FirebaseAnalytics;

import eu.ixdanix.gokarlsruhe.app.common.SharedData;
import eu.ixdanix.gokarlsruhe.app.fragments.DPDialogFragment;
import eu.ixdanix.gokarlsruhe.app.fragments.LoginFragment;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;
import eu.ixdanix.gokarlsruhe.app.util.GooglePlayServiceUtil;
import eu.ixdanix.gokarlsruhe.app.util.SharedPrefs;

public class LoginActivity extends AppCompatActivity implements LoginFragment.LoginHandler, View.OnClickListener, DPDialogFragment.DialogListener {


    /**
     * Fragment tags let a recreated activity find the fragment and the dialog again instead of
     * creating duplicates.
     */
    private static final String LOGIN_FRAGMENT_TAG = "LOGIN_FRAGMENT_TAG";
    private static final String DATA_PROTECTION_DIALOG_TAG = "DATA_PROTECTION_DIALOG_TAG";
    /**
     * Enables the debug log lines in this class.
     */
    public static final boolean DEBUG = DebugSettings.LOGIN_ACTIVITY_DEBUG;
    private static final String TAG = "LoginActivity";

    private LoginFragment loginFragment;
    private FirebaseAnalytics mFirebaseAnalytics;
    private DPDialogFragment dp;
    private ProgressBar mProgressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The device id is stored in the shared singleton on every creation, whether or not Play
        // services are available.
        SharedData.getInstance().setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        // Without Play services no fragment is attached and no button gets a listener, so onClick
        // is never reached and loginFragment stays null.
        if (GooglePlayServiceUtil.checkGooglePlayService(this)) {

            if (savedInstanceState == null) {
                loginFragment = new LoginFragment();

                // Added without a container, so the fragment has no view of its own in this
                // layout.
                getSupportFragmentManager().beginTransaction().add(loginFragment, LOGIN_FRAGMENT_TAG).commit();
            } else {
                // After recreation the framework has already restored the fragment, so it is
                // looked up by tag rather than added a second time.
                loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LOGIN_FRAGMENT_TAG);
            }

            mProgressBar = (ProgressBar) findViewById(R.id.progressBar_login_activity);

            if (mProgressBar != null) {
                mProgressBar.setIndeterminate(true);
            }

            // The handler and progress bar are set again on every creation, so the fragment
            // reports to this activity instance, not to one destroyed by recreation.
            loginFragment.setLoginHandler(this);
            loginFragment.setProgressbar(mProgressBar);

            SignInButton btnSignIn = (SignInButton) findViewById(R.id.sign_in_button);
            if (btnSignIn != null) {
                btnSignIn.setOnClickListener(this);
            }
            Button btnSignOut = (Button) findViewById(R.id.button_log_out);
            if (btnSignOut != null) {
                btnSignOut.setOnClickListener(this);
            }
            Button btnDisconnect = (Button) findViewById(R.id.button_revoke_access);
            if (btnDisconnect != null) {
                btnDisconnect.setOnClickListener(this);
            }
            Button btnAnonymous = (Button) findViewById(R.id.button_without_sign_in);
            if (btnAnonymous != null) {
                btnAnonymous.setOnClickListener(this);
            }
        }

        if (savedInstanceState == null) {
            dp = new DPDialogFragment();
        } else {
            // The dialog is found only if it was showing when the activity was recreated;
            // otherwise a new, unshown one is created.
            dp = (DPDialogFragment) getSupportFragmentManager().findFragmentByTag(DATA_PROTECTION_DIALOG_TAG);

            if (dp == null) {
                dp = new DPDialogFragment();
            }
        }

        // Registered on every path, so a restored dialog calls onContinue on this instance.
        dp.setDialogListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sign_in_button:
                // The flag defaults to false, so a user who has never approved sees the dialog
                // first.
                boolean isApproved = getSharedPreferences(SharedPrefs.SP_NAME, Context.MODE_PRIVATE).getBoolean(SharedPrefs.SP_DATA_PROTECTION_APPROVAL, false);
                if (DEBUG) Log.d(TAG, "isApproved: " + isApproved);

                // Sign-in is not started here in that case; it continues in onContinue once the
                // dialog reports back.
                if(!isApproved && dp != null) {
                    dp.show(getSupportFragmentManager(), DATA_PROTECTION_DIALOG_TAG);
                } else {
                    loginFragment.startLogin(LoginFragment.LoginTask.SIGN_IN);
                }
                break;
            case R.id.button_log_out:
                loginFragment.signOut();
                break;
            case R.id.button_revoke_access:
                loginFragment.revokeAccess();
                break;
            case R.id.button_without_sign_in:
                // Unlike onSignedIn, this does not finish the activity, so pressing back returns
                // to this screen.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on each onStart, including when the user returns from another screen, so a silent
     * sign-in is tried every time.
     */
    public void onStart() {
        super.onStart();
        if (GooglePlayServiceUtil.checkGooglePlayService(this)) {
            // starts the controller for silent sign ins if GooglePlayServices is available
            loginFragment.startLogin(LoginFragment.LoginTask.SILENT_SIGN_IN);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(DebugSettings.setDebugTitle(getResources().getString(R.string.title_activity_login)));
        }

    }

    @Override
    protected void onDestroy() {
        // The fragment is closed only when the activity is really ending. During a configuration
        // change it is kept, because the recreated activity takes it over by tag.
        if (isFinishing() && loginFragment != null) {
            loginFragment.close();
        }

        super.onDestroy();
    }


    @Override
    public void onSignedIn() {
        // Hides the progress bar that was passed to the fragment in onCreate.
        mProgressBar.setVisibility(View.INVISIBLE);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, null);
        final Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        // Finishing removes the login screen from the back stack after a successful sign-in.
        finish();
    }

    @Override
    public void onSignedOut(Status status) {

    }

    @Override
    public void onAccessRevoked(Status status) {

    }

    @Override
    public void onSignInFailed(LoginFragment.LoginResult result) {

    }

    /**
     * Called from the data-protection dialog to carry on with the interactive sign-in that onClick
     * held back.
     */
    @Override
    public void onContinue() {
        if (DEBUG) Log.d(TAG, "Continue -> Sign In");
        if(loginFragment != null) {
            loginFragment.startLogin(LoginFragment.LoginTask.SIGN_IN);
        }

    }
}
