/*
 * Runs the deletion of stored tokens and user info off the main thread as a support-library
 * loader. It reports true when every deletion returns normally, and false when any step throws.
 */
package jp.co.weltalin.yconnect.sso;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;

import jp.co.weltalin.yconnect.core.util.YConnectLogger;
import jp.co.weltalin.yconnect.data.DataManager;

public class AppLogoutAsyncTask extends AsyncTaskLoader<Boolean> {

    private static final String TAG = AppLogoutAsyncTask.class.getSimpleName();

    private FragmentActivity activity;

    public AppLogoutAsyncTask(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public Boolean loadInBackground() {

        try {
            YConnectLogger.info(TAG, "Request delete AccessToken, RefreshToken and IdToken.");
            DataManager dataManager = DataManager.getInstance();
            // The shared DataManager is initialised with the activity before the deletes; any
            // exception from here on is logged and turns the result into false.
            dataManager.init(activity);
            dataManager.deleteAccessToken();
            dataManager.deleteIdToken();
            dataManager.deleteUserInfo();
            return true;
        } catch (Exception e) {
            YConnectLogger.error(TAG, "error=" + e.getMessage());
        }

        return false;
    }

    @Override
    protected void onStartLoading(){
        // Starts the background load whenever the loader starts; an AsyncTaskLoader does not call
        // loadInBackground on its own without this.
        forceLoad();
    }
}
