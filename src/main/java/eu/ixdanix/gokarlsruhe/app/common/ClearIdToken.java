/*
 * Clears a cached Google auth token on a background thread and reports the outcome. The caller
 * sets a handler and executes the task with the token as its first argument. The handler then gets
 * true on success, or false if clearing threw.
 */
package eu.ixdanix.gokarlsruhe.app.common;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;

public class ClearIdToken extends AsyncTask<String, Void, Boolean> {

    // Context used to clear the token
    private Activity mActivity;

    private ClearIdTokenHandler mClearIdTokenHandler;

    public ClearIdToken(Activity activity) {
        this.mActivity = activity;
    }


    @Override
    protected Boolean doInBackground(String... params) {

        // At least one argument is required, and only the first is used.
        String idToken = params[0];
        try {
            GoogleAuthUtil.clearToken(mActivity, idToken);

            return true;
        } catch (GoogleAuthException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);

        // This runs on the main thread. The handler is called without a null check, so
        // setClearIdTokenHandler must be called before the task completes.
        mClearIdTokenHandler.onIdTokenCleared(b);
    }

    public interface ClearIdTokenHandler {
        void onIdTokenCleared(boolean isCleared);
    }

    public void setClearIdTokenHandler(ClearIdTokenHandler mClearIdTokenHandler) {
        this.mClearIdTokenHandler = mClearIdTokenHandler;
    }
}
