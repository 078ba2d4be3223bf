/*
 * Shows up to four recommended themes as cards that the layout inflates as direct children, and
 * binds each one's follow button, thumbnail, name and tap handling. onFinishInflate gathers the
 * cards once, setThemes detaches every card and re-adds one for each theme in order, and onMeasure
 * and onLayout then size the card margins and shorten the theme names. Follow and navigation
 * events go to a ThemeEventListener, which is a no-op until setListener replaces it.
 */
package jp.co.weltalin.android.yjtop.follow.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.follow.FollowHelper;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus;
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated;
import jp.co.weltalin.android.yjtop.follow.ThemeDetailActivity;

public class ThemeRecommendsView extends LinearLayout {

    /**
     * Pixel size of the basic_ten dimension; onMeasure uses it to work out the card side margins.
     */
    private final float spacing = getResources().getDimension(R.dimen.basic_ten);
    /**
     * Filled only by onFinishInflate. Cards stay in this list even while removeAllViews has
     * detached them, so they can be reused on every bind.
     */
    private List<ViewGroup> cards = new ArrayList<>();
    private List<ThemeArticleRelated.ThemeRelated> themes;

    /**
     * The no-op default lets the card callbacks call the listener without a null check before
     * setListener is called.
     */
    private ThemeEventListener listener = new NoOpThemeListener();

    public ThemeRecommendsView(Context context) {
        super(context);
    }

    public ThemeRecommendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeRecommendsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every inflated child must be a ViewGroup, or the cast throws.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            cards.add(ViewGroup.class.cast(child));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (ViewGroup card : cards) {
            TextView name = TextView.class.cast(card.findViewById(R.id.theme_name));
            // Passing null keeps the name already bound and only shortens it again, now that a
            // text layout with line counts exists.
            setTruncatedText(name, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Spreads four cards across the width with two side margins each. For example, width 1080
        // and spacing 10 give (1080 - 40) / 8 = 130 px on the left and on the right.
        int verticalMargin = (int) (width - spacing * 4) / 8;
        for (ViewGroup view : cards) {
            MarginLayoutParams params = MarginLayoutParams.class.cast(view.getLayoutParams());
            params.setMargins(verticalMargin, params.topMargin, verticalMargin, params.bottomMargin);
            view.setLayoutParams(params);
        }
    }

    public void setListener(ThemeEventListener themeEventListener) {
        listener = themeEventListener;
    }

    public void setThemes(List<ThemeArticleRelated.ThemeRelated> themes) {
        // subList returns a view backed by the caller's list, so at most the first four themes are
        // shown.
        if (themes.size() > 4) {
            this.themes = themes.subList(0, 4);
        } else {
            this.themes = themes;
        }
        bindThemes();
    }

    private void bindThemes() {
        // All cards are detached first, and only cards that get a theme are added back. With two
        // themes, cards two and three stay off screen.
        removeAllViews();

        int position = 0;
        for (ThemeArticleRelated.ThemeRelated themeRelated : themes) {
            bindTheme(themeRelated, position++);
        }
    }

    private void bindTheme(final ThemeArticleRelated.ThemeRelated theme, final int position) {
        ViewGroup themeLayout = cards.get(position);
        if (themes.size() <= position) {
            themeLayout.setVisibility(INVISIBLE);
            return;
        }

        final FollowStickerFollowButton followButton = (FollowStickerFollowButton) themeLayout.findViewById(R.id.follow_sticker_button);

        // Holds the pending follow target that onLoginRequired sets and that the tag check further
        // down reads.
        final FollowHelper followHelper = new FollowHelper(DomainRegistry.getInstance());
        followButton.setup(theme.getId(), theme.isFollow(), position);
        followButton.setFollowChangeListener(new FollowButtonEvents.FollowChangeListener() {
            @Override
            public void onFollowChanged(FollowStatus status) {
                listener.onFollowChanged(status, position);
            }

            @Override
            public void onUnfollowError(Throwable throwable) {
                listener.onUnfollowError(throwable);
            }

            @Override
            public void onFollowError(Throwable throwable) {
                listener.onFollowError(throwable);
            }

            @Override
            public void onRequestStart() {
                //not need
            }

            @Override
            public void onLoginRequired(View v, String url) {
                if (followButton != null) {
                    // Stores the follow target as pending so that a later bind can find this
                    // button by its tag after login.
                    followHelper.setPendingId(url);
                }
                listener.onLoginRequired(v, url);
            }

            @Override
            public void onFollowClick(String sticker, boolean isFollow, int themePosition) {
                //not need
            }
        });

        // Tags the sticker layout only while a follow is pending, so findViewWithTag below can
        // match it.
        if (!TextUtils.isEmpty(followHelper.getPendingId())) {
            themeLayout.<LinearLayout>findViewById(R.id.follow_sticker_layout)
                    .setTag(followHelper.createTag(theme.getId()));
        }


        ImageView imageView = ImageView.class.cast(themeLayout.findViewById(R.id.theme_thumbnail));

        if (theme.getImageUrl() == null) {
            // Cancelling clears any earlier load for this reused ImageView, so an old thumbnail
            // cannot arrive later and replace the empty image.
            Picasso.get().cancelRequest(imageView);
            imageView.setImageDrawable(null);
        } else {
            Picasso.get().load(theme.getImageUrl())
                    .b(R.drawable.default_square)
                    .into(imageView);
        }

        TextView name = TextView.class.cast(themeLayout.findViewById(R.id.theme_name));
        setTruncatedText(name, theme.getName());

        // If the pending tag matches a view in this card, the pending id is cleared so that the
        // click is replayed once. It is replayed only when the user is logged in.
        View tagView = themeLayout.findViewWithTag(followHelper.getPendingTag());
        if (tagView != null) {
            followHelper.setPendingId("");
            if (DomainRegistry.getInstance().getLoginService().isLoggedIn()) {
                tagView.callOnClick();
            }
        }
        addView(themeLayout);
        ViewGroup themeInfo = ViewGroup.class.cast(themeLayout.findViewById(R.id.theme_info));
        // A tap first reports the theme and its position, then opens the detail screen for that
        // theme id.
        themeInfo.setOnClickListener(v -> {
            listener.onThemeClick(theme.getId(), position);
            getContext().startActivity(ThemeDetailActivity.createIntent(getContext(), theme.getId()));
        });

        // Reported on every bind, so a theme is reported again each time setThemes is called.
        listener.onThemeShown(themeInfo, theme.getId(), position);
    }

    /**
     * Changes the text only when the line count reaches maxLines. It reads textView.getLayout(),
     * so it depends on the view having a layout.
     */
    private static void setTruncatedText(TextView textView, @Nullable String text) {
        if (textView == null) {
            return;
        }
        if (text != null) {
            textView.setText(text);
        }

        int max = textView.getMaxLines();
        int lines = textView.getLineCount();
        if (lines < max) {
            return;
        }

        // Uses the widest of the first max lines as the width per line. For example, with max 2
        // and line widths 100 and 120, the text is ellipsized to fit 240 px.
        float width = 0;
        for (int i = 0; i < max; i++) {
            float lineWidth = textView.getLayout().getLineMax(i);
            if (width < lineWidth) {
                width = lineWidth;
            }
        }
        CharSequence truncatedText = TextUtils.ellipsize(textView.getText(), textView.getPaint(), width * max, textView.getEllipsize());
        textView.setText(truncatedText);
    }

    private class NoOpThemeListener implements ThemeEventListener {
        @Override
        public void onLoginRequired(View v, String url) {

        }

        @Override
        public void onFollowError(Throwable e) {

        }

        @Override
        public void onUnfollowError(Throwable e) {

        }

        @Override
        public void onFollowChanged(FollowStatus followStatus, int themePosition) {

        }

        @Override
        public void onThemeShown(View themeView, String themeId, int themePosition) {

        }

        @Override
        public void onThemeClick(String themeId, int themePosition) {

        }
    }

    /**
     * Receives follow results, login requests and theme impressions and taps from the cards. Each
     * position is the card's index in the themes list.
     */
    public interface ThemeEventListener {

        void onFollowChanged(FollowStatus followStatus, int themePosition);

        void onUnfollowError(Throwable e);

        void onFollowError(Throwable e);

        void onLoginRequired(View v, String url);

        void onThemeShown(View themeView, String themeId, int themePosition);

        void onThemeClick(String themeId, int themePosition);
    }
}
