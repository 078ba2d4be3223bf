package jp.co.weltalin.android.yjtop.guide;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the first-start guide is still to be shown, kept in the "onboarding" preferences: it is
 * until the guide is finished.
 */
public class OnboardingState {

    private final SharedPreferences preferences;

    public OnboardingState(Context context) {
        preferences = context.getSharedPreferences("onboarding", Context.MODE_PRIVATE);
    }

    public boolean shouldShow() {
        return preferences.getBoolean("should_show", true);
    }

    public void setShouldShow(boolean shouldShow) {
        preferences.edit().putBoolean("should_show", shouldShow).apply();
    }
}
