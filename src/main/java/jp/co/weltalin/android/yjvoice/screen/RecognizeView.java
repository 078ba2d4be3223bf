/*
 * Shows a speech-recognition overlay as its own window, inflated from a layout and added to or
 * removed from the WindowManager, and switches which of its views are visible according to STATE
 * values. Callers request states through setState, which posts to the main looper; applyState then
 * changes the views, and INIT calls show while HIDE and HIDE2 call hide. The shown and animating
 * flags are guarded by lock and record whether the window is attached, mid fade-in, or fully
 * visible. The static instance field records which view last began showing, so that showing a new
 * one first asks the previous one to close. Layout callbacks from the root ExFrameLayout drive
 * layoutViews, which places children at fractions of the window height. init must succeed before
 * any other method touches the views.
 */
package jp.co.weltalin.android.yjvoice.screen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Receives the root layout's window callbacks, and forwards each one to the listener given in
 * setOnWindowListener after doing its own work.
 */
class RecognizeView implements ExFrameLayout.OnWindowListener{
    /**
     * The RecognizeView that most recently began showing; show compares against it to close a
     * different one that is still visible.
     */
    private static RecognizeView instance = null;

    /**
     * External listeners; while any is null, its callbacks are not forwarded and touch and key
     * events report unhandled.
     */
    private ExFrameLayout.OnWindowListener windowListener;
    private OnKeyListener keyListener;
    private OnTouchListener touchListener;

    /**
     * Last state applied on the main thread; starting at HIDE makes a HIDE request before anything
     * was shown a no-op.
     */
    private STATE state = STATE.HIDE;

    /**
     * Main-looper handler, so setState can be called from any thread while every view change runs
     * on the UI thread in posting order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards shown and animating across show, hide and onDetachedFromWindow.
     */
    private final Object lock = new Object();

    private Context context = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private LayoutInflater layoutInflater = null;

    /**
     * Fade length in milliseconds; the fade-in also waits 250 / 5 = 50 ms before starting.
     */
    private final int animationDuration = 250;

    /**
     * shown turns true only when the fade-in ends; animating is true from addView until that end,
     * or during a fade-out.
     */
    private boolean shown = false;
    private boolean animating = false;
    /**
     * Display rotation for which the view references were last looked up; -1 forces a lookup on
     * the first show.
     */
    private int rotation = -1;

    /**
     * Counts consecutive forced re-measure passes in layoutViews; capped at three.
     */
    private int layoutRetryCount = 0;

    // Views
    private ExFrameLayout rootView = null;
    private ExFrameLayout frame = null;
    private TextView prompt = null;
    private TextView message = null;
    private TextView transcribe = null;
    private ImageButton micButton = null;
    private AnimationView animation = null;
    private ImageView micImage = null;
    private ImageView micText = null;
    private ImageButton cancelButton = null;
    private ImageButton guideButton = null;
    private ProgressBar progressBar = null;

    private String initPrompt = null;
    private String startErrorPrompt = null;
    private String errorPrompt = null;
    private String messageText = null;

    /**
     * Opaque colour used to tint the progress bar's spinner.
     */
    private int color = Color.argb(255, 0x1A, 0x75, 0xFF);
    private boolean showTranscribe = false;
    private boolean showGuide = false;

    /**
     * HIDE fades the window out before removing it, HIDE2 removes it at once, and CLEAR only
     * blanks the frame while the window stays attached.
     */
    public enum STATE {
        INIT,
        PHRASE,
        RESULT,
        RECOG,
        START_ERROR,
        ERROR,
        CLEAR,
        HIDE,
        HIDE2,
    }

    public interface OnKeyListener {
        public boolean onKey(View v, int keyCode, KeyEvent event);
    }

    public interface OnTouchListener {
        public boolean onTouch(View v, MotionEvent event);
    }

    /**
     * Creates an empty object; init must be called before any view is touched.
     */
    RecognizeView() {}

    public void setOnWindowListener(ExFrameLayout.OnWindowListener listener) {
        windowListener = listener;
    }

    public void setOnKeyListener(OnKeyListener listener) {
        keyListener = listener;
    }

    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    /**
     * Returns 0 on success, -1 when no inflater is available, -2 when inflation yields null, and
     * -3 when any step throws, including a missing view in findViews.
     */
    public int init(Context context) {
        try {
            this.context = context.getApplicationContext();
            this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            this.layoutParams = new WindowManager.LayoutParams();
            // A translucent pixel format lets the window have transparent areas instead of an
            // opaque background.
            this.layoutParams.format = PixelFormat.TRANSLUCENT;
            this.layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (this.layoutInflater == null) return -1;
            this.rootView = (ExFrameLayout)this.layoutInflater.inflate(R.layout.recognize, null);
            if (this.rootView == null) return -2;
            // Registers this object so attach, measure and layout events of the root reach
            // layoutViews and the forwarding methods.
            this.rootView.setOnWindowListener(this);
            this.loadStrings();
            this.setupViewsAndListeners();
            return 0;
        }catch (Exception e) {
            return -3;
        }
    }

    /**
     * Drops the listeners and context, then removes the window without animation; if nothing is
     * shown or animating, hide does nothing. Always returns 0.
     */
    public int release() {
        windowListener = null;
        keyListener = null;
        touchListener = null;
        this.context = null;
        this.hide(false);
        return 0;
    }

    private void loadStrings() {
        Resources res = context.getResources();
        initPrompt = res.getString(R.string.yjvov_prompt_init);
        startErrorPrompt = res.getString(R.string.yjvov_prompt_start_error);
        errorPrompt = res.getString(R.string.yjvov_prompt_error);
        messageText = res.getString(R.string.yjvov_message);
    }

    private void setupViewsAndListeners() {
        findViews();
        setupListeners();
    }

    private void findViews() {
        // Each lookup casts to the expected widget type, so the layout must contain every id with
        // a matching class.
        frame = (ExFrameLayout)rootView.findViewById(R.id.yjvov_frame);
        prompt = (TextView)rootView.findViewById(R.id.yjvov_prompt);
        message = (TextView)rootView.findViewById(R.id.yjvov_message);
        transcribe = (TextView)rootView.findViewById(R.id.yjvov_transcribe);
        micButton = (ImageButton)rootView.findViewById(R.id.yjvov_mic_button);
        animation = (AnimationView)rootView.findViewById(R.id.yjvov_animation);
        micImage = (ImageView)rootView.findViewById(R.id.yjvov_mic_image);
        micText = (ImageView)rootView.findViewById(R.id.yjvov_mic_text);
        cancelButton = (ImageButton)rootView.findViewById(R.id.yjvov_cancel_button);
        guideButton = (ImageButton)rootView.findViewById(R.id.yjvov_guide_button);
        progressBar = (ProgressBar)rootView.findViewById(R.id.yjvov_progressbar);
        // SRC_IN keeps the spinner's shape but paints it entirely in color.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * All four touch sources funnel into one touchListener and pass their own view, so the
     * receiver can tell them apart; returning false leaves the touch to the view's default
     * handling.
     */
    private void setupListeners() {
        frame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    return touchListener.onTouch(v, event);
                }
                return false;
            }
        });

        micButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    return touchListener.onTouch(v, event);
                }
                return false;
            }
        });

        cancelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    return touchListener.onTouch(v, event);
                }
                return false;
            }
        });

        guideButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    return touchListener.onTouch(v, event);
                }
                return false;
            }
        });

        // Only the cancel button forwards key events; making it focusable, also in touch mode,
        // lets it hold focus so those events reach it.
        cancelButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyListener != null) {
                    return keyListener.onKey(v, keyCode, event);
                }
                return false;
            }
        });
        cancelButton.setFocusable(true);
        cancelButton.setFocusableInTouchMode(true);
    }

    public View getView() {
        return rootView;
    }

    public boolean isShown() {
        return shown;
    }

    public STATE getState() {
        return state;
    }

    public void setShowTranscribe(boolean show) {
        showTranscribe = show;
    }

    /**
     * Same as the two-argument form with an empty text, which only the RESULT state reads.
     */
    public void setState(final STATE state) {
        this.setState(state, "");
    }

    /**
     * The change happens later on the main thread. A HIDE while already HIDE is skipped, and the
     * new state is recorded even if applyState failed, because applyState swallows its exceptions.
     */
    public void setState(final STATE state, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE.HIDE && RecognizeView.this.state == STATE.HIDE) {
                    return;
                }
                applyState(state, text);
                RecognizeView.this.state = state;
            }
        });
    }

    /**
     * A null text keeps the current prompt and returns -Short.MAX_VALUE - 1, which is -32768; the
     * new prompt is seen on the next INIT.
     */
    public int setInitPrompt(String text) {
        int ret = 0;
        if (text != null) {
            initPrompt = text;
        }else {
            ret = -Short.MAX_VALUE -1;
        }
        return ret;
    }

    public int setShowGuide(boolean show) {
        showGuide = show;
        return 0;
    }

    /**
     * Same null rule and -32768 result as setInitPrompt; the text is shown by the next START_ERROR
     * or ERROR.
     */
    public int setMessageText(String text) {
        int ret = 0;
        if (text != null) {
            messageText = text;
        }else {
            ret = -Short.MAX_VALUE -1;
        }
        return ret;

    }

    /**
     * Forwards straight to the animation view, so it needs a successful init first; always returns
     * 0.
     */
    public int setMicLevel(int level) {
        animation.updateLevel(level);
        return 0;
    }

    /**
     * Sets each child's top margin to a position measured in fortieths of the window height, using
     * measured widths to centre items on those lines. Returns true if any margin or the animation
     * size changed.
     */
    private boolean layoutViews(boolean changed, int left, int top, int right, int bottom) {
        boolean layout = false;
        int width = right -left;
        int height = bottom -top;
        boolean landscape = width > height;
        // Prompt top sits at 8/40 of the height in portrait (1600 px gives 320) and 3/40 in
        // landscape.
        int pos = landscape ? 3 : 8;
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)prompt.getLayoutParams();
        int value = pos *height /40;
        if (value != param.topMargin) {
            param.setMargins(param.leftMargin, value, param.rightMargin, param.bottomMargin);
            prompt.setLayoutParams(param);
            layout = true;
        }

        // Transcribe goes one fortieth above the message in portrait (10/40, 400 px of 1600) and
        // two above in landscape (5/40).
        pos = landscape ? 7 : 11;
        pos = landscape ? pos -2 : pos -1;
        param = (ViewGroup.MarginLayoutParams)transcribe.getLayoutParams();
        value = pos *height /40;
        if (value != param.topMargin) {
            param.setMargins(param.leftMargin, value, param.rightMargin, param.bottomMargin);
            transcribe.setLayoutParams(param);
            layout = true;
        }

        // Message top is 11/40 in portrait and 7/40 in landscape.
        pos = landscape ? 7 : 11;
        param = (ViewGroup.MarginLayoutParams)message.getLayoutParams();
        value = pos *height /40;
        if (value != param.topMargin) {
            param.setMargins(param.leftMargin, value, param.rightMargin, param.bottomMargin);
            message.setLayoutParams(param);
            layout = true;
        }

        // The mic centre line is 24/40 in portrait or 22/40 in landscape, minus half the mic's
        // measured width: with height 1600 and width 200, top2 = 960 - 100 = 860.
        pos = landscape ? 26 -4 : 26 -2;
        param = (ViewGroup.MarginLayoutParams)micButton.getLayoutParams();
        int top2 = pos *height /40 -micButton.getMeasuredWidth() /2;
        if (top2 != param.topMargin) {
            param.setMargins(param.leftMargin, top2, param.rightMargin, param.bottomMargin);
            micButton.setLayoutParams(param);
            layout = true;
        }

        // The mic image and mic text share top2 so they stack over the mic button.
        param = (ViewGroup.MarginLayoutParams)micImage.getLayoutParams();
        if (top2 != param.topMargin) {
            param.setMargins(param.leftMargin, top2, param.rightMargin, param.bottomMargin);
            micImage.setLayoutParams(param);
            layout = true;
        }

        param = (ViewGroup.MarginLayoutParams)micText.getLayoutParams();
        if (top2 != param.topMargin) {
            param.setMargins(param.leftMargin, top2, param.rightMargin, param.bottomMargin);
            micText.setLayoutParams(param);
            layout = true;
        }

        param =(ViewGroup.MarginLayoutParams)progressBar.getLayoutParams();
        // Centres the spinner on the mic centre line: with the example above and a 100 px bar, 860
        // + 100 - 50 = 910.
        value = top2 +micButton.getMeasuredWidth() /2 -progressBar.getMeasuredWidth() /2;
        if (value != param.topMargin) {
            param.setMargins(param.leftMargin, value, param.rightMargin, param.bottomMargin);
            progressBar.setLayoutParams(param);
            layout = true;
        }

        // Cancel is centred on 34/40 in portrait or 36/40 in landscape; with height 1600 and width
        // 100, top3 = 1360 - 50 = 1310.
        pos = landscape ? 36 : 34;
        param = (ViewGroup.MarginLayoutParams)cancelButton.getLayoutParams();
        int top3 = pos *height /40 -cancelButton.getMeasuredWidth() /2;
        if (top3 != param.topMargin) {
            param.setMargins(param.leftMargin, top3, param.rightMargin, param.bottomMargin);
            cancelButton.setLayoutParams(param);
            layout = true;
        }

        param = (ViewGroup.MarginLayoutParams)guideButton.getLayoutParams();
        // The guide button is centred on 37/40 in either orientation.
        value = 37 *height /40 -guideButton.getMeasuredWidth() /2;
        if (value != param.topMargin) {
            param.setMargins(param.leftMargin, value, param.rightMargin, param.bottomMargin);
            guideButton.setLayoutParams(param);
            layout = true;
        }

        // The ring spans the gap between the two centre lines. In the example, (1310 - 860) * 2 -
        // 200 + 50 = 750, capped at three mic widths, 600.
        int micSize = micButton.getMeasuredWidth();
        int animationSize = (top3 -top2) *2 -micSize +cancelButton.getMeasuredWidth() /2;
        animationSize = Math.min(animationSize, micSize *3);
        // A true result from setSize counts as a change and triggers the re-layout below.
        if (animation.setSize(micSize, animationSize)) {
            layout = true;
        }
        param = (ViewGroup.MarginLayoutParams)animation.getLayoutParams();
        // Centres the ring on the mic centre: 860 + 100 - 300 = 660.
        value = top2 +micSize/2 -animationSize/2;
        if (value != param.topMargin) {
            param.setMargins(param.leftMargin, value, param.rightMargin, param.bottomMargin);
            animation.setLayoutParams(param);
            layout = true;
        }

        // After a change, measures and lays out the root again at the exact current size so the
        // new margins apply at once. The counter stops this after three changing passes in a row
        // and resets once a pass changes nothing.
        if (layout) {
            rootView.forceLayout();
            if (layoutRetryCount < 3) {
                ++layoutRetryCount;
                int wSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                int hSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                rootView.measure(wSpec, hSpec);
                rootView.layout(left, top, right, bottom);
            }
        }else {
            layoutRetryCount = 0;
        }

        return layout;
    }

    /**
     * Maps the display's Surface rotation to 0 to 3; any other value counts as 0.
     */
    private int getCurrentRotation() {
        Display display = windowManager.getDefaultDisplay();
        if (display.getRotation() == Surface.ROTATION_270) {
            return 3;
        }else if (display.getRotation() == Surface.ROTATION_180) {
            return 2;
        }else if (display.getRotation() == Surface.ROTATION_90) {
            return 1;
        }
        return 0;
    }

    /**
     * Polls every 10 ms, up to 500 / 10 = 50 times (about half a second), and returns as soon as
     * shown is false or the time is spent; an interrupt only ends the wait early.
     */
    public void waitUntilHidden() {
        try {
            int waitTime = 500 /10;
            while (this.isShown()) {
                Thread.sleep(10);
                if (--waitTime <= 0) break;
            }
        }catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * If a different instance is still shown, it is sent HIDE2, which is only posted, so its
     * removal runs on a later turn of the main looper.
     */
    private void show() {
        if (instance != null && instance != this && instance.isShown()) {
            instance.setState(STATE.HIDE2);
        }
        synchronized (lock) {
            try {
                // Acting only when neither shown nor animating keeps a repeated INIT from adding
                // the same root view twice.
                if (!shown && !animating) {
                    instance = this;
                    int r = this.getCurrentRotation();
                    // After a rotation change the view references are looked up again before the
                    // window is added.
                    if (rotation != r) {
                        this.setupViewsAndListeners();
                        rotation = r;
                    }
                    final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(animationDuration);
                    animation.setStartOffset(animationDuration /5);
                    // The frame stays invisible until the delayed fade actually starts, so it
                    // cannot appear at full opacity during the 50 ms offset.
                    frame.setVisibility(View.INVISIBLE);
                    windowManager.addView(rootView, layoutParams);
                    frame.startAnimation(animation);
                    animating = true;
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            try {
                                // The ring animation is started here, in step with the fade,
                                // because INIT only starts it when already shown.
                                RecognizeView.this.animation.start();
                                frame.setVisibility(View.VISIBLE);
                            }catch (Exception e) {
                                animating = false;
                            }
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            shown = true;
                            animating = false;
                        }
                    });
                }
            }catch (Exception e) {
                animating = false;
            }
        }
    }

    /**
     * Acts only while shown or mid fade-in. Animated removal waits for a 250 ms fade-out, while
     * the immediate form removes the window right away; both clear the flags even when removal
     * throws, so show can run again.
     */
    private void hide(boolean animated) {
        synchronized (lock) {
            try {
                if (animating || shown) {
                    if (animated) {
                        final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setDuration(animationDuration);
                        frame.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}
                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                try {
                                    windowManager.removeView(rootView);
                                    RecognizeView.this.animation.stop();
                                    shown = false;
                                    animating = false;
                                }catch (Exception e) {
                                    shown = false;
                                    animating = false;
                                }
                            }
                        });
                    }else {
                        windowManager.removeView(rootView);
                        animation.stop();
                        shown = false;
                        animating = false;
                    }
                }
            }catch (Exception e) {
                shown = false;
                animating = false;
            }
        }
    }

    /**
     * Runs on the main thread through setState. Any exception is swallowed, so a failing step
     * leaves the rest of that state's view changes undone.
     */
    private void applyState(STATE state, String text) {
        try {
            AlphaAnimation fadeIn;
            switch (state) {
            case INIT:
                frame.setVisibility(View.VISIBLE);
                prompt.setText(initPrompt);
                prompt.setVisibility(View.VISIBLE);
                message.setVisibility(View.INVISIBLE);
                transcribe.setVisibility(View.INVISIBLE);
                // Restarts the ring only when the window is already fully shown; on a first show
                // the fade-in listener starts it.
                if (isShown()) {
                    animation.start();
                }
                animation.setVisibility(View.VISIBLE);
                micButton.setVisibility(View.VISIBLE);
                micImage.setVisibility(View.VISIBLE);
                micText.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                if (showGuide) {
                    guideButton.setVisibility(View.VISIBLE);
                }else {
                    guideButton.setVisibility(View.INVISIBLE);
                }
                // show comes last, so every view is configured before the window is added.
                this.show();
                break;
            // The mic caption is swapped for the end image and kept invisible until its fade-in
            // starts, which avoids a flash of the new image at full opacity.
            case PHRASE:
                prompt.setVisibility(View.INVISIBLE);
                animation.nextState();
                animation.setVisibility(View.VISIBLE);
                fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(animationDuration);
                micText.setVisibility(View.INVISIBLE);
                micText.setImageResource(R.drawable.mic_text_end);
                micText.startAnimation(fadeIn);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        micText.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {}
                });
                break;
            // The transcript is shown only if enabled, limited to 3 lines when the window is wider
            // than tall, otherwise 5.
            case RESULT:
                if (showTranscribe) {
                    int w = rootView.getWidth();
                    int h = rootView.getHeight();
                    if (w > h) {
                        transcribe.setMaxLines(3);
                    }else {
                        transcribe.setMaxLines(5);
                    }
                    transcribe.setText(text);
                    transcribe.setVisibility(View.VISIBLE);
                }
                break;
            // The spinner takes the place of the mic button, image, caption and ring while the
            // result is awaited.
            case RECOG:
                progressBar.setVisibility(View.VISIBLE);
                prompt.setVisibility(View.INVISIBLE);
                micButton.setVisibility(View.INVISIBLE);
                animation.stop();
                animation.setVisibility(View.INVISIBLE);
                micImage.setVisibility(View.INVISIBLE);
                micText.setVisibility(View.INVISIBLE);
                break;
            // Both errors share one layout and differ only in prompt text; the message uses the
            // same 3 or 5 line limit as RESULT, and the caption switches to the retry image.
            case START_ERROR:
            case ERROR:
                frame.setVisibility(View.VISIBLE);
                if (state == STATE.START_ERROR) {
                    prompt.setText(startErrorPrompt);
                }else {
                    prompt.setText(errorPrompt);
                }
                prompt.setVisibility(View.VISIBLE);
                int w = rootView.getWidth();
                int h = rootView.getHeight();
                if (w > h) {
                    message.setMaxLines(3);
                }else {
                    message.setMaxLines(5);
                }
                message.setText(messageText);
                message.setVisibility(View.VISIBLE);
                transcribe.setVisibility(View.INVISIBLE);
                micButton.setVisibility(View.VISIBLE);
                animation.stop();
                animation.setVisibility(View.INVISIBLE);
                micImage.setVisibility(View.VISIBLE);
                fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(animationDuration);
                micText.setVisibility(View.INVISIBLE);
                micText.setImageResource(R.drawable.mic_text_retry);
                micText.startAnimation(fadeIn);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        micText.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {}
                });
                progressBar.setVisibility(View.INVISIBLE);
                guideButton.setVisibility(View.INVISIBLE);
                break;
            // Blanks the frame and stops the ring, but the window stays attached and shown is
            // unchanged.
            case CLEAR:
                frame.setVisibility(View.INVISIBLE);
                animation.stop();
                animation.setVisibility(View.INVISIBLE);
                break;
            case HIDE:
                this.hide(true);
                break;
            // Hides the frame first so nothing is visible before the immediate removal; this is
            // the state show sends to a previous instance.
            case HIDE2:
                frame.setVisibility(View.INVISIBLE);
                this.hide(false);
                break;
            default:
                break;
            }
        }catch (Exception e) {}
    }

    /**
     * A fresh attachment gets three forced layout passes again.
     */
    @Override
    public void onAttachedToWindow() {
        layoutRetryCount =0;
        if (windowListener != null) {
            windowListener.onAttachedToWindow();
        }
    }

    /**
     * When the window is detached while shown, whether by hide or otherwise, shown and animating
     * are cleared so a later show can add it again.
     */
    @Override
    public void onDetachedFromWindow() {
        if (windowListener != null) {
            windowListener.onDetachedFromWindow();
        }
        synchronized (lock) {
            if (shown) {
                shown = false;
                animating = false;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (windowListener != null) {
            windowListener.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Children are positioned before the layout is forwarded, so the listener sees margins already
     * set for this size.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        this.layoutViews(changed, left, top, right, bottom);
        if (windowListener != null) {
            windowListener.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (windowListener != null) {
            windowListener.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
