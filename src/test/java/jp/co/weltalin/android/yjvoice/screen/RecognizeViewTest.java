package jp.co.weltalin.android.yjvoice.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecognizeViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private TextView text(RecognizeView screen, int id) {
        return (TextView) screen.getView().findViewById(id);
    }

    /** Listening shows the screen, the words heard and then the error; the cancel button closes it. */
    @Test
    public void listenShowWordsErrorAndCancel() {
        final RecognizeView screen = new RecognizeView();
        assertEquals(0, screen.init(activity));
        screen.setShowTranscribe(true);
        // The recognizer's part: a tap on the cancel button hides the screen.
        screen.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.yjvov_cancel_button && event.getAction() == MotionEvent.ACTION_UP) {
                screen.setState(RecognizeView.STATE.HIDE);
                return true;
            }
            return false;
        });

        screen.setState(RecognizeView.STATE.INIT);
        idle();
        assertTrue(screen.getView().isAttachedToWindow());
        assertEquals("お話しください", text(screen, R.id.yjvov_prompt).getText().toString());

        screen.setState(RecognizeView.STATE.RESULT, "東京 天気");
        idle();
        assertEquals("東京 天気", text(screen, R.id.yjvov_transcribe).getText().toString());
        assertEquals(View.VISIBLE, text(screen, R.id.yjvov_transcribe).getVisibility());

        screen.setState(RecognizeView.STATE.ERROR);
        idle();
        assertEquals("聞き取れませんでした", text(screen, R.id.yjvov_prompt).getText().toString());
        assertEquals(View.VISIBLE, text(screen, R.id.yjvov_message).getVisibility());

        View cancel = screen.getView().findViewById(R.id.yjvov_cancel_button);
        long now = SystemClock.uptimeMillis();
        cancel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cancel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertFalse(screen.getView().isAttachedToWindow());
        assertEquals(RecognizeView.STATE.HIDE, screen.getState());
    }
}
