/*
 * Puts the shared SsoManager into one-tap display with a "recognize" prompt, builds its
 * authorization URI and hands it to AppLoginActivity, then closes this screen whatever the
 * outcome.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import jp.co.weltalin.yconnect.SsoManager;
import jp.co.weltalin.yconnect.core.util.YConnectLogger;

public class RegistNewAccountActivity
  extends FragmentActivity
{
  private static final String logTag = RegistNewAccountActivity.class.getSimpleName();
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    String[] arrayOfString;
    SsoManager localSsoManager;
    try
    {
      arrayOfString = new String[1];
      arrayOfString[0] = "recognize";
      localSsoManager = SsoManager.getInstance();
      localSsoManager.display = "app_onetap";
      localSsoManager.setPrompt(arrayOfString);
      // Re-initialises with the manager's own current clientId and redirectUri, so these must
      // already be set by an earlier call.
      localSsoManager.init(localSsoManager.clientId, localSsoManager.redirectUri, getApplicationContext());
      // Hand the built authorization URI over to the login screen
      Intent localIntent = new Intent(getApplicationContext(), AppLoginActivity.class);
      localIntent.putExtra("authUri", localSsoManager.getAuthorizationUri().toString());
      startActivity(localIntent);
    }
    catch (Exception localException)
    {
      // A failure is only logged, and no login screen starts.
      YConnectLogger.e(logTag, "error=" + localException.getMessage());
    }
    // Runs on both paths, so this activity never stays open.
    finish();
  }
}
