/*
 * Shows up to four recommended themes in fixed child slots and spaces them evenly. onFinishInflate
 * collects every direct child as a slot, and onMeasure recomputes the side margins from the
 * leftover width. bindItems fills the slots from the list passed to setThemes, so setThemes must
 * come first, and the layout needs at least four children. Each bound slot gets an image, a name
 * and a follow button, plus optional click tracking through ultHelper. The follow callbacks store
 * the new followId on the theme and forward success to followSuccessListener.
 */
package jp.co.weltalin.android.yjtop.follow;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.stream.common.model.FollowResult;
import jp.co.weltalin.android.stream.common.model.Theme;
import jp.co.weltalin.android.stream.common.ui.ImageLoaderHolder;
import jp.co.weltalin.android.stream.common.volley.aa;
import jp.co.weltalin.android.stream.common.volley.toolbox.NetworkImageView;
import jp.co.weltalin.android.yjtop.R;

public class ThemeRecommendsView extends LinearLayout {
    /**
     * Filled once, in child order, so slot i shows themes.get(i).
     */
    private List<ViewGroup> itemViews = new ArrayList<ViewGroup>();
    private List<Theme> themes;
    //* クリック情報記録ヘルパー
    UltClickTracker ultHelper;
    FollowSuccessListener followSuccessListener;

    public ThemeRecommendsView(Context context) {
        super(context);
    }

    public ThemeRecommendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeRecommendsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width left over after four item widths; dividing by 8 gives each item equal left and
        // right margins. Example: 1000px measured and 200px items leave 200px, so each side margin
        // is 25px.
        int itemWidth = (int) (getMeasuredWidth() - getResources().getDimension(
                R.dimen.cv_theme_recommend_item_width) * 4);
        int marginLeftRight = itemWidth / 8;

        for (ViewGroup itemView : itemViews) {
            MarginLayoutParams itemParams = (MarginLayoutParams) itemView.getLayoutParams();
            // These margins are set after super.onMeasure; setLayoutParams requests another layout
            // pass in which they take effect.
            itemParams.setMargins(marginLeftRight, itemParams.topMargin, marginLeftRight, itemParams.bottomMargin);
            itemView.setLayoutParams(itemParams);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            ViewGroup itemView = (ViewGroup) getChildAt(i);
            itemViews.add(itemView);
        }
    }

    public void setThemes(List<Theme> themes) {
        this.themes = themes;
    }

    public void setUltHelper(UltClickTracker ultHelper) {
        this.ultHelper = ultHelper;
    }

    public void bindItems() {
        // Always binds exactly four slots regardless of the list size; slots past the end of the
        // list are hidden, not removed.
        for (int i = 0; i < 4; i++) {
            bindItem(i);
        }
    }

    private void bindItem(final int position) {
        final ViewGroup itemView = itemViews.get(position);
        // INVISIBLE rather than GONE keeps the empty slot's space, so the other items stay in
        // place.
        if (themes.size() <= position) {
            itemView.setVisibility(View.INVISIBLE);
        } else {
            Activity activity = getActivity();
            // With no Activity in the context chain, this slot keeps whatever visibility and
            // content it had before.
            if (activity == null) {
                return;
            }

            final Theme theme = themes.get(position);
            itemView.setVisibility(View.VISIBLE);
            NetworkImageView themeImage = (NetworkImageView) itemView.findViewById(R.id.theme_image);
            TextView themeName = (TextView) itemView.findViewById(R.id.theme_name);
            ViewGroup themeMainContent = (ViewGroup) itemView.findViewById(R.id.theme_main_content);

            if (theme.imageUri != null) {
                themeImage.a(theme.imageUri.toString(), ImageLoaderHolder.get());
            }

            themeName.setText(theme.name);

            ThemeRecommendHelper.bindTheme(activity, itemView, theme);

            ThemeRecommendHelper.setUpFollowButton(activity, itemView, theme, new ThemeRecommendListener() {
                @Override
                public void onUnfollowSucceeded(String msg) {
                    if (followSuccessListener != null) {
                        followSuccessListener.onUnfollowSucceeded();
                    }
                }

                @Override
                public void onFollowSucceeded(FollowResult json) {
                    // Stores the returned followId on the same Theme instance held in themes, so a
                    // later bindItems sees it.
                    theme.followId = json.followId;

                    if (followSuccessListener != null) {
                        followSuccessListener.onFollowSucceeded(json);
                    }
                }

                @Override
                public void onFollowButtonClick(Theme theme, boolean view) {
                    if (ultHelper != null) {
                        // Logs the one-based slot, so the first slot reports "1". The theme here
                        // is the callback's parameter, not the outer one.
                        ultHelper.logFollowClick(theme, view, String.valueOf(position + 1));
                    }
                }

                @Override
                public void onFollowError(aa error) {
                }
            });

            if (ultHelper != null) {
                ultHelper.addThemeLink(themeMainContent, theme);
            }
        }
    }

    /**
     * {@link Context} に対応する {@link Activity} を取得する。
     *
     * @return {@link Activity}
     */
    private Activity getActivity() {
        // Unwraps ContextWrapper layers until an Activity appears. Returns null if the chain ends
        // at a non-wrapper first, such as an application context.
        Activity activity = null;
        // 基底クラスのコンテキストを参照する
        Context baseContext = getContext();

        while (baseContext instanceof ContextWrapper) {
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
                break;
            }
            baseContext = ((ContextWrapper) baseContext).getBaseContext();
        }

        return activity;
    }

    public void setFollowSuccessListener(FollowSuccessListener followSuccessListener) {
        this.followSuccessListener = followSuccessListener;
    }
}
