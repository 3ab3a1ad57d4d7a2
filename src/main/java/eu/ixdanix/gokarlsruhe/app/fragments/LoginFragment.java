package eu.ixdanix.gokarlsruhe.app.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;

import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.common.ClearIdToken;
import eu.ixdanix.gokarlsruhe.app.common.SharedData;
import eu.ixdanix.gokarlsruhe.app.common.VerifyIdToken;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.model.MUser;
import eu.ixdanix.gokarlsruhe.app.net.ServiceImpl;
import eu.ixdanix.gokarlsruhe.app.net.ServiceManager;
import eu.ixdanix.gokarlsruhe.app.net.Services;
import eu.ixdanix.gokarlsruhe.app.util.NetworkUtil;
import eu.ixdanix.gokarlsruhe.common.messages.Api;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *  Login Fragment.
 */

public class LoginFragment extends Fragment
        implements GoogleApiClient.OnConnectionFailedListener, VerifyIdToken.VerifyIdTokenHandler, ClearIdToken.ClearIdTokenHandler {
    private static final boolean DEBUG = true;
    private static final String TAG = LoginFragment.class.getSimpleName();


    /**
     * The result of an Login-Task.
     */
    public enum LoginResult {
        /**
         * Connecting with the Google API failed.
         */
        GOOGLE_CONNECTION_FAILED,
        /**
         * The result of the Google signin was null. Nothing is known about the success/failure of the signin.
         */
        GOOGLE_RESULT_NULL,
        /**
         * The result of Google signin was successful, but the account information were null.
         */
        GOOGLE_SIGN_IN_NULL,
        /**
         * The user is not signin in Google with a valid account at the moment.
         */
        GOOGLE_SIGN_IN_FAILED,
        /**
         * The registration with the App-Service failed.
         */
        REGISTRATION_FAILED,
        /**
         * There was an error during the registration with the App-Service.
         */
        REGISTRATION_ERROR,
        /**
         * The Id token was invalid and cleared successfully based on the information from Google.
         */
        ID_TOKEN_CLEARED,
        /**
         * The Id token was invalid and could not be cleared based on the information from Google.
         */
        ID_TOKEN_CLEAR_FAILED,
        /**
         * There is no network connection.
         */
        NO_NETWORK,
        /**
         * The App version is deprecated and needs to be updated.
         */
        UPDATE_REQUIRED}

    /**
     * Call back methods on the consumer or owner / creator of the LoginFragment.
     */
    public interface LoginHandler {
        /**
         * Handle the sign-in result.
         */
        void onSignedIn();

        /**
         * Handle a failed sign-in attempt.
         * @param result A result code.
         */
        void onSignInFailed(LoginResult result);

        /**
         * Handle the sign-out result
         * @param status The google api response status.
         */
        void onSignedOut(Status status);

        /**
         * Handle the access revocation result
         * @param status The google api response status.
         */
        void onAccessRevoked(Status status);
    }

    /**
     * Enum for tasks to perform after a connection with the Google API could be established.
     */
    public enum LoginTask { SIGN_IN, SILENT_SIGN_IN }

    /** An id to identify an incoming sign-in request.*/
    private static final int REQUEST_SIGN_IN = 100;

    /** An object that encapsulates the logic to verify id tokens with the Google backend API. */
    private VerifyIdToken mVerifyAsyncTask;
    /** An object that encapsulates the logic to clear id tokens, if the corresponding account does not exist anymore. */
    private ClearIdToken mClearTokenTask;
    /** The call back object specified when creating this fragment. */
    private LoginHandler mLoginHandlerCallbacks;

    /** An ProgressBar that can be shown during the Signin process.*/
    private ProgressBar mProgressbar;
    /** The Google API client to use for the Sign-in process.*/
    private GoogleApiClient mGoogleApiClient;

    /** An Alert Dialog to show failure information.*/
    private AlertDialog mDialogLogin;

    /** A flag to indicate that the login process is currently running.*/
    public static final int RUNNING = 1;
    /** A flag to indicate that the login process is not running anymore.*/
    public static final int FINISHED = 2;

    /**
     * Method to implement the empty constructor.
     */
    public LoginFragment() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The instance is retained across configuration changes, so the API client and the running
        // tasks survive an activity restart.
        setRetainInstance(true);
        // The client is built here because it needs the attached activity for enableAutoManage and
        // for the server client id resource.
        createGoogleApiClient();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop(){
        // Cancelling the dialog on stop keeps a dialog from staying bound to an activity that is
        // going away.
        if (mDialogLogin != null) {
            mDialogLogin.cancel();
        }
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach () {
        // The reference is only dropped when the client is connected; an unconnected client stays
        // set, and signIn or signOut still call isConnected on it.
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
        super.onDetach();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == REQUEST_SIGN_IN) {
            // Any result other than RESULT_OK is treated as a cancel; no failure is reported to
            // the handler.
            if (resultCode == Activity.RESULT_OK) {
                if (null != mProgressbar) {
                    Log.d(TAG, "Login RESULT OK");
                    mProgressbar.setVisibility(View.VISIBLE);
                }
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            } else {
                Log.d(TAG, "Login canceled");
            }
        } else {
            // Request codes other than REQUEST_SIGN_IN only show a toast; they are not handed to
            // any other consumer.
            Toast.makeText(getActivity(), "Unknown request code", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A connection failure is reported through onSignInFailed and then shown as a generic
        // sign-in error toast.
        showToastMessage(LoginResult.GOOGLE_CONNECTION_FAILED);
    }

    /**
     * Callback method to notify the outcome of the id token verification with the Google API.
     * Call the OnSignedIn method that is connected to the AsynchTask or start clearing the invalid id token.
     * @param result The sign-in result received from Google.
     * @param idToken The GoogleIdToken.
     */
    @Override
    public void onIdTokenVerified(GoogleSignInResult result, @Nullable GoogleIdToken idToken) {
        // A null token means verification failed; the cached token is then cleared, and the user
        // only sees a dialog or toast once ClearIdToken reports back.
        if (null == idToken) {
            Log.d(TAG, "Invalid Token");
            // With no result or no account there is nothing to clear, so no handler method is
            // called and the progress bar stays as it is.
            if (null != result && null != result.getSignInAccount()) {
                mClearTokenTask = new ClearIdToken(getActivity());
                mClearTokenTask.setClearIdTokenHandler(this);
                mClearTokenTask.execute(result.getSignInAccount().getIdToken());
            }
        } else {
            Log.d(TAG,"Valid Token: ");
            onSignedIn(result, idToken);
        }
    }

    /**
     * If a previously used id token is not valid for any user account anymore, clear id token from cache everywhere.
     * @param result If the clearing of the id token was successful or not.
     */
    public void onIdTokenCleared(boolean result){
        // Success still counts as a failed sign-in for the handler; the dialog lets the user retry
        // with a fresh token.
        if (result) {
            showFailureDialog(LoginFragment.LoginResult.ID_TOKEN_CLEARED);
        } else {
            showToastMessage(LoginFragment.LoginResult.ID_TOKEN_CLEAR_FAILED);
        }
    }

    /**
     * Create a GoogleApiClient with Sign-in for the users openid. Store the client in mGoogleApiClient.
     */
    public void createGoogleApiClient(){
        // Configure sign-in to request the users Id, and email address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail() // ensures that the GoogleSignInAccount object returned in onActivityResult() contains information about the signed-in user's email address.
                .requestIdToken(getActivity().getResources().getString(R.string.server_client_id)) // ensures that the GoogleSignInAccount object returned in onActivityResult() contains a valid ID Token.
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the options above.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                // The enableAutoManage() method is a convenience method that helps manage the lifecycle of the GoogleApiClient object.
                .enableAutoManage(getActivity(), this) // This is equivalent to handling connections yourself.
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }


    /**
     * Checks the API version with the App-Server and performs the corresponding LoginTask if it matches.
     * @param loginTask Either SIGN_IN or SILENT_SIGN_IN
     */
    public void startLogin(LoginTask loginTask) {
        // Every login first checks the API version, so signIn or silentSignIn only run after a
        // server round trip.
        checkApiVersion(getActivity(), loginTask);
    }

    /**
     * Requests the API version from the server and compares it with the client version. If they differ, the user has to update the app.
     * @param context The context.
     * @param loginTask Either SIGN_IN or SILENT_SIGN_IN
     * @return Always true; the result of the check is handled asynchronously.
     */
    public boolean checkApiVersion(final Context context, final LoginTask loginTask) {
        ServiceImpl serviceManager = ServiceManager.getServices(context);
        Services.ApiService apiService = serviceManager.getApiService();
        Call<Api.ApiMetaData> getVersionCall = apiService.getAPIVersion();
        getVersionCall.enqueue(new Callback<Api.ApiMetaData>() {

            @Override
            public void onResponse(Call<Api.ApiMetaData> call, Response<Api.ApiMetaData> response) {
                // An answer that arrives after the fragment was detached has no screen to act on.
                if (getActivity() == null) return;
                // A non-success HTTP status is shown as a network problem, the same as a transport
                // failure.
                if (response.isSuccessful()) {
                    Log.i(TAG, "getAPIVersion successful");
                    // Only server API version 2 is accepted; any other value, higher or lower,
                    // shows the update dialog instead of starting a sign-in.
                    if (2 == response.body().getVersion()) { // Client Version and Server Version are equal.
                        if (DEBUG) Log.d(TAG, "Api Version Ok");
                        switch (loginTask) {
                            case SIGN_IN:
                                signIn();
                                break;
                            case SILENT_SIGN_IN:
                                silentSignIn();
                                break;
                            default:
                                // nothing to do.
                                break;
                        }
                    } else {
                        if (DEBUG) Log.d(TAG, "Api Version Client: 2 Server: "+response.body().getVersion());
                        showFailureDialogAppServerConnection(LoginResult.UPDATE_REQUIRED);
                    }
                } else {
                    Log.w(TAG, "getAPIVersion failed. " + response.code());
                    showFailureDialogAppServerConnection(LoginResult.NO_NETWORK);
                }
            }

            @Override
            public void onFailure(Call<Api.ApiMetaData> call, Throwable t) {
                Log.w(TAG, "getAPIVersion FAILURE. " + t);
                if (getActivity() == null) return;
                showFailureDialogAppServerConnection(LoginResult.NO_NETWORK);
            }
        });

        // The return value carries no information; the outcome reaches the user only through the
        // callbacks below.
        return true;
    }


    /**
     * Sign-in the current user with the Google Platform and receive a valid id token.
     */
    public void signIn() {
        // Check if Client is connected and if login process is not running.
        if (mGoogleApiClient.isConnected() && getSignInStatus() != RUNNING) {
            // Check network.
            if (NetworkUtil.getConnectivityStatus(getActivity()) == NetworkUtil.TYPE_NOT_CONNECTED) {
                // The network check happens before the sign-in intent is launched, so an offline
                // device gets the retry dialog instead of the account picker.
                showFailureDialog(LoginResult.NO_NETWORK);
            } else {
                // Start the google sign-in.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, REQUEST_SIGN_IN);
            }
        }
    }

    /**
     * Sign-out from the Google Platform.
     */
    public void signOut() {
        // Check if Client is connected and if login process is not running.
        if (mGoogleApiClient.isConnected() && getSignInStatus() != RUNNING) {
            // The signOut result callback clears the current user before the handler is told, so
            // the handler already sees no signed-in user.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            // Stored user remains valid except the IdToken, but this is not known anymore.
                            SharedData.getInstance().setCurrentUser(null);
                            mLoginHandlerCallbacks.onSignedOut(status);
                        }
                    });

        }
    }

    /**
     * Revoke the access that this App has to the users account.
     */
    public void revokeAccess() {
        // Unlike signOut, this does not check connection or running state and does not clear the
        // current user.
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        mLoginHandlerCallbacks.onAccessRevoked(status);
                    }
                });
    }

    /**
     * Try to sign-in in the background without showing any user interface. The result is handled in handleSignInResult(..).
     */
    public void silentSignIn() {
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        // An immediate result is handled on the calling thread; otherwise the callback runs later,
        // so callers cannot assume the outcome is known when this returns.
        if (opr.isDone()) {
            // There's an immediate result available.
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // There's no immediate result ready, wait for the async callback.
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    // A failed silent result is dropped here without any dialog, while a null
                    // result is passed on so that handleSignInResult reports GOOGLE_RESULT_NULL.
                    if (null == googleSignInResult || googleSignInResult.isSuccess()) {
                        handleSignInResult(googleSignInResult);
                    }
                }
            });
        }
    }

    /**
     * Cleanup method, should be called when the owner of this LoginFragment releases the instance.
     */
    public void close() {
    }

    /**
     * Passing null is allowed; every later use checks the progress bar for null first.
     */
    public void setProgressbar(ProgressBar progressbar) {
        // The bar starts out hidden and is only made visible once an activity result of RESULT_OK
        // arrives.
        mProgressbar = progressbar;
        if (null != mProgressbar) {
            mProgressbar.setVisibility(View.INVISIBLE);
        }
    }


    /** Handle response from Signin.
     * Check information in the result object.
     * If signin was successful and some account information is available,
     *                       try to verify the idToken with the Google backend service in a separate thread (asynchronously).
     * Else:                 Show toast or "error dialog".
     * @param result The signin result received from the Google backend service.
     *
     * */
    private void handleSignInResult(GoogleSignInResult result) {
        // Each branch ends in exactly one of three outcomes: a toast, a failure dialog, or an
        // asynchronous token check.
        if (null == result) {
            showToastMessage(LoginResult.GOOGLE_RESULT_NULL);
        } else if (result.isSuccess()) {
            // Signed in
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                // The result is kept in the task so that onIdTokenVerified gets it back together
                // with the parsed token.
                mVerifyAsyncTask = new VerifyIdToken(result);
                mVerifyAsyncTask.setVerifyIdTokenHandler(this);
                mVerifyAsyncTask.execute(acct.getIdToken());
            } else {
                showToastMessage(LoginResult.GOOGLE_SIGN_IN_NULL);
            }
        } else {
            // Signed out, show unauthenticated UI.
            showFailureDialog(LoginResult.GOOGLE_SIGN_IN_FAILED);
        }
    }

    /**
     * Everything went fine, the user has signed in with the correct account and the idToken is valid.
     * @param result The successful signin result received from Google.
     * @param idToken The verified GoogleIdToken
     */
    private void onSignedIn(GoogleSignInResult result, GoogleIdToken idToken) {
        // The callers ensure result is non-null; a null account or payload ends the method with no
        // handler call.
        GoogleSignInAccount acct = result.getSignInAccount();
        if (null != acct) {
            // The service layer gets the new token before any server call, so
            // registerWithAppServer sends with the current credentials.
            ServiceManager.updateIdToken(getActivity().getApplicationContext(),acct.getIdToken());

            GoogleIdToken.Payload payload = idToken.getPayload();
            if (null != payload) {
                // An empty photo URL and empty name parts stand in for missing values, so MUser
                // never gets a null for these fields.
                String photoUrl = "";
                if (null != acct.getPhotoUrl()) {
                    photoUrl = acct.getPhotoUrl().toString();
                }
                // -1L marks a user that has no database row yet; insertUser returns the stored
                // user, which replaces this object.
                MUser user = new MUser(-1L, acct.getId(), acct.getIdToken(), "https://accounts.google.com",
                        (null != payload.get("given_name") ? payload.get("given_name").toString() : ""),
                        (null != payload.get("family_name") ? payload.get("family_name").toString() : ""),
                        acct.getEmail(), photoUrl, false);
                Log.d(TAG, "Create User from SignIn:\n" + user.toString());

                DBHelper dbHelper = DBHelper.getInstance(getActivity());
                MUser dbUser = dbHelper.getUserByGoogleId(acct.getId());
                if (null != dbUser) {
                    // The stored row is only written when updateGoogleUserInformation reports a
                    // change; registration state decides whether the server is contacted.
                    if (dbUser.updateGoogleUserInformation(user)) {
                        if (dbUser.isRegisteredWithAppServer()) {
                            if (DEBUG) Log.d(TAG, "User exists: [userdata changed]\n" + dbUser.toString());
                            dbHelper.updateUser(dbUser);
                            SharedData.getInstance().setCurrentUser(dbUser);
                            mLoginHandlerCallbacks.onSignedIn();
                        } else {
                            if (DEBUG) Log.d(TAG, "User exists: [userdata changed, unregistered]\n" + dbUser.toString());
                            dbHelper.updateUser(dbUser);
                            registerWithAppServer(dbUser);
                        }
                    } else {
                        // Google account information did not change since the last login.
                        if (dbUser.isRegisteredWithAppServer()) {
                            if (DEBUG) Log.d(TAG, "User exists [nothing changed]:\n" + dbUser.toString());
                            SharedData.getInstance().setCurrentUser(dbUser);
                            mLoginHandlerCallbacks.onSignedIn();
                        } else {
                            if (DEBUG) Log.d(TAG, "User exists: [unregistered]\n" + dbUser.toString());
                            registerWithAppServer(dbUser);
                        }
                    }
                } else {
                    if (DEBUG) Log.d(TAG, "User doesn't exists!");

                    // A new user is always registered with the App-Server, because the new row is
                    // created unregistered.
                    user = dbHelper.insertUser(user);
                    registerWithAppServer(user);
                }
                // The database is closed here while registerWithAppServer may still be in flight;
                // its callback obtains and closes the helper again.
                dbHelper.dbClose();
            }
        }
    }

    /**
     * If the login process was successful, the App-Service should be notified about the successful login.
     * This method starts the registration on the server. If the registration is successful, i.e. the server responds with a success status,
     * the registration state at the given user object is set accordingly. The user object is also update in the local database.
     * The onSignedIn() method is then called at the LoginHandler.
     * @param user A non-null user object.
     */
    private void registerWithAppServer(final MUser user) {
        Log.d(TAG, "Registration with App-Server started ...");
        final DBHelper dbHelper = DBHelper.getInstance(getActivity());
        CommonFields.ClientInfo clientInfo = SharedData.getInstance().getClientInfo();
        ServiceImpl serviceManager = ServiceManager.getServices(getActivity());
        Services.UserService userService = serviceManager.getUserService();
        Call<ResponseBody> pushCall = userService.registerUser(clientInfo);
        // The callback runs on the main thread, so it can update the UI and call the handler
        // directly.
        pushCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.i(TAG, "Registration successful");

                    // The flag is saved only after the server confirms success; on a failure the
                    // user stays unregistered and the next login tries again.
                    user.setRegisteredWithAppServer(true);
                    dbHelper.updateUser(user);
                    dbHelper.dbClose();
                    SharedData.getInstance().setCurrentUser(user);
                    mLoginHandlerCallbacks.onSignedIn();
                } else {
                    Log.w(TAG, "Registration failed. " + response.code());
                    showFailureDialog(LoginFragment.LoginResult.REGISTRATION_FAILED);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.w(TAG, "Registration error: " + t);
                showFailureDialog(LoginFragment.LoginResult.REGISTRATION_ERROR);
            }
        });
    }

    /**
     * Set the LoginHandler object to inform about state changes during the login process.
     * @param callbacks The LoginHandler object
     */
    public void setLoginHandler(LoginHandler callbacks) {
        mLoginHandlerCallbacks = callbacks;
    }

    public int getSignInStatus() {
        // The login counts as running while either the verify task or the clear task is running;
        // signIn and signOut are ignored during that time.
        if ((null != mVerifyAsyncTask && mVerifyAsyncTask.getStatus() == AsyncTask.Status.RUNNING) ||
            (null != mClearTokenTask && mClearTokenTask.getStatus() == AsyncTask.Status.RUNNING))
            return RUNNING;
        return FINISHED;
    }

    /**
     * Show a toast message for failures during the login.
     * @param result The result of the login process/task.
     */
    private void showToastMessage(LoginResult result){
        String message;
        if (null != mProgressbar) {
            mProgressbar.clearAnimation();
            mProgressbar.setVisibility(View.INVISIBLE);
        }
        // The handler is told about every failure before any message is shown, including results
        // that show no toast.
        mLoginHandlerCallbacks.onSignInFailed(result);
        switch (result) {
            case GOOGLE_CONNECTION_FAILED:
            case GOOGLE_RESULT_NULL:
            case GOOGLE_SIGN_IN_NULL:
                message = getResources().getString(R.string.signin_error);
                break;
            case ID_TOKEN_CLEAR_FAILED:
                message = getResources().getString(R.string.signin_error);
                break;
            // Results without a toast, such as REGISTRATION_FAILED or NO_NETWORK, are reported to
            // the handler only.
            default:
                return;
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a dialog with detailed failure information.
     * @param result The result of the login process.
     */
    private void showFailureDialog(LoginResult result) {
        if (null != mProgressbar) {
            mProgressbar.clearAnimation();
            mProgressbar.setVisibility(View.INVISIBLE);
        }
        // Results outside the cases below reach the handler but show no dialog, and so does a
        // result that arrives after the fragment was detached.
        mLoginHandlerCallbacks.onSignInFailed(result);
        if (getActivity() == null) return;

        switch (result) {
            case REGISTRATION_FAILED:
            case REGISTRATION_ERROR:
            case ID_TOKEN_CLEARED:
            case GOOGLE_SIGN_IN_FAILED:
            case NO_NETWORK:
                // All these results share one dialog whose retry calls signIn directly, skipping
                // the API version check.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(getActivity().getResources().getString(R.string.signin_failed))
                        .setMessage("\u00dcberpr\u00fcfen Sie Ihre Internetverbindung und veruchen Sie es erneut.")
                        .setCancelable(false)
                        .setPositiveButton("Wiederholen",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Start the sign-in process again if network is available.
                                signIn();
                            }
                        })
                        .setNegativeButton("Abbrechen",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                // Only the latest dialog is kept; an earlier one still showing is not cancelled in
                // onStop.
                mDialogLogin = alertDialogBuilder.create();
                mDialogLogin.show();
                break;
            default:
                break;
        }
    }

    /**
     * Unlike showFailureDialog, this does not notify the handler or hide the progress bar.
     */
    private void showFailureDialogAppServerConnection(LoginResult result) {
        switch (result) {
            case NO_NETWORK:
                AlertDialog.Builder DialogBuilderNoNetwork = new AlertDialog.Builder(getActivity());
                DialogBuilderNoNetwork.setTitle(getActivity().getResources().getString(R.string.signin_failed))
                        .setMessage("Es konnte keine Verbindung zum Server hergestellt werden. \u00dcberpr\u00fcfen Sie Ihre Internetverbindung oder veruchen Sie es sp\u00e4ter erneut.")
                        .setCancelable(false)
                        .setPositiveButton("Wiederholen", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Check the API version again and then start the sign-in process.
                                checkApiVersion(getActivity(), LoginTask.SIGN_IN);
                            }
                        })
                        .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                mDialogLogin = DialogBuilderNoNetwork.create();
                mDialogLogin.show();
                break;
            case UPDATE_REQUIRED:
                AlertDialog.Builder DialogBuilderUpdate = new AlertDialog.Builder(getActivity());
                DialogBuilderUpdate.setTitle(getActivity().getResources().getString(R.string.signin_failed))
                        .setMessage("Die Version der App ist veraltet. F\u00fchren Sie ein update durch und versuchen Sie es erneut.")
                        .setCancelable(true)
                        .setPositiveButton("Zum Play Store", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Open the app page in the Play Store, falling back to the web page.
                                final String appPackageName = getContext().getPackageName(); // getPackageName() from app.
                                // Devices with no app that handles the market scheme throw
                                // ActivityNotFoundException and get the web page instead.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        })
                        .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                mDialogLogin = DialogBuilderUpdate.create();
                mDialogLogin.show();
                break;
            default:
                break;
        }
    }
}
