/*
 * A timeline module view that fills two fixed article slots, each with an image, a title and
 * content-provider text, from a TimelineModule, and hides itself when given none. ButterKnife
 * binds the child fields once inflation finishes, so bindModule must not be called before that.
 * Each slot's text is drawn as visited when the shared CommonUiUtils reports the article's
 * normalized URL as visited. Tapping a slot marks it visited and forwards the article to
 * mListener, which is inherited from QuriosityView.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.Serializable;
import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.ui.CommonUiUtils;
import jp.co.weltalin.android.yjtop.common.ui.VisitedTextView;
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle;

public class QuriosityForLiveTestView extends QuriosityView {

    @BindView(R.id.home_timeline_module_layout) LinearLayout mTimelineModuleLayout;
    @BindView(R.id.home_timeline_module_title1_view) VisitedTextView mTimelineModuleTitle1View;
    @BindView(R.id.home_timeline_module_cp1_view) VisitedTextView mTimelineModuleCp1View;
    @BindView(R.id.home_timeline_module_image1_view) ImageView mTimelineModuleImage1View;
    @BindView(R.id.home_timeline_module_title2_view) VisitedTextView mTimelineModuleTitle2View;
    @BindView(R.id.home_timeline_module_cp2_view) VisitedTextView mTimelineModuleCp2View;
    @BindView(R.id.home_timeline_module_image2_view) ImageView mTimelineModuleImage2View;
    @BindView(R.id.home_timeline_module1_layout) public LinearLayout mTimelineModule1Layout;
    @BindView(R.id.home_timeline_module2_layout) public LinearLayout mTimelineModule2Layout;

    /**
     * Serializable holder for one module's data: the service and content ids, the article list,
     * and whether the entry animation should play. The animation flag starts true and changes only
     * through setAnimationFlag.
     */
    public static class TimelineModule implements Serializable {
        private static final long serialVersionUID = 485571714775639852L;
        private final String mServiceId;
        private final String mContentId;
        private final List<QuriosityArticle> mQriosityArticles;
        private boolean mAnimationFlag = true;

        public TimelineModule(String serviceId, String contentId, List<QuriosityArticle> quriosityArticles) {
            mServiceId = serviceId;
            mContentId = contentId;
            mQriosityArticles = quriosityArticles;
        }

        public String getContentId() {
            return mContentId;
        }

        public List<QuriosityArticle> getQuriosityArticles() {
            return mQriosityArticles;
        }

        public String getServiceId() {
            return mServiceId;
        }

        public boolean isAnimationFlag() {
            return mAnimationFlag;
        }

        public void setAnimationFlag(final boolean animationFlag) {
            mAnimationFlag = animationFlag;
        }
    }

    /**
     * Maps a missing provider name to an empty string before it is shown.
     */
    private String getCpText(QuriosityArticle article) {
        String cp = article.getCp();
        return cp != null ? cp : "";
    }

    public QuriosityForLiveTestView(Context context) {
        super(context);
    }

    public QuriosityForLiveTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuriosityForLiveTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    /**
     * ライブテストユーザー用のバインドです.
     */

    public void bindModule(TimelineModule timelineModule, CommonUiUtils uiUtils) {
        // A null module hides the whole layout. A module with fewer than two articles returns
        // early and leaves both the visibility and the slot contents as they were.
        if (timelineModule != null) {
            if (timelineModule.getQuriosityArticles().size() < 2) {
                return;
            }
            // Only the first two articles are shown; any article past index 1 is ignored.
            bindArticle(timelineModule.getQuriosityArticles().get(0),
                        mTimelineModuleImage1View,
                        mTimelineModuleTitle1View,
                        mTimelineModuleCp1View,
                        mTimelineModule1Layout,
                        uiUtils);
            bindArticle(timelineModule.getQuriosityArticles().get(1),
                        mTimelineModuleImage2View,
                        mTimelineModuleTitle2View,
                        mTimelineModuleCp2View,
                        mTimelineModule2Layout,
                        uiUtils);
        } else {
            mTimelineModuleLayout.setVisibility(View.GONE);
            return;
        }
        // The animation is attached before the layout is made visible so that it runs as the
        // module appears. This method never clears the flag, so the caller decides when the
        // animation should stop playing.
        if (timelineModule.isAnimationFlag()) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.home_timeline_module_under_in_anim);
            mTimelineModuleLayout.setAnimation(animation);
        }
        mTimelineModuleLayout.setVisibility(View.VISIBLE);
    }

    private void bindArticle(final QuriosityArticle article,
                             final ImageView imageView,
                             final VisitedTextView titleView,
                             final VisitedTextView cpView,
                             final LinearLayout linearLayout,
                             final CommonUiUtils uiUtils
    ) {
        // The visited state is computed once here and applied to both text views.
        boolean visited = uiUtils.isVisited(CommonUiUtils.normalizeUrl(article.getUrl()));
        // The image view may be null, and then only the text is bound. An article with no
        // selection image loads null, which keeps the placeholder in the slot.
        if (imageView != null) {
            RequestCreator creator = Picasso.get()
                .load(article.getSelectionImage() != null ? article.getSelectionImage().getUrl() : null);
            creator.placeholder(R.drawable.placeholder_article);
            creator.into(imageView);
        }
        titleView.setText(article.getTitle());
        titleView.setVisited(visited);
        cpView.setText(getCpText(article));
        cpView.setVisited(visited);

        // mListener is read when the click happens, so a listener set after binding still receives
        // it. The visited styling is forced on at once instead of waiting for uiUtils to record
        // the visit.
        linearLayout.setOnClickListener(v -> {
            titleView.setVisited(true); // Ignore uiUtils.visited
            cpView.setVisited(true); // Ignore uiUtils.visited
            mListener.onArticleClick(article);
        });
    }

}
