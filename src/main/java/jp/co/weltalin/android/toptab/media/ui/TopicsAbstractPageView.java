/*
 * Base page for a topics section with up to eight title rows, a show-more button, and loading and
 * failed views. Subclasses call initialize once their children exist and supply extra clickable
 * ids; every click is forwarded to one replaceable button listener. layout picks the loading,
 * no-article or article state from the section data.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore.YJAModArticle;

abstract public class TopicsAbstractPageView extends RelativeLayout {

    /**
     * May be null; clicks are then ignored.
     */
    OnClickListener mOnButtonClickListener;

    private View mLoadingView;

    private View mFailedView;

    /**
     * Title row containers in child order; row i shows article i.
     */
    private ArrayList mTitles = new ArrayList();

    public TopicsAbstractPageView(Context context) {
        super(context);
    }

    public TopicsAbstractPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicsAbstractPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run after the children are added, since it scans direct children only. layoutArticles,
     * layoutNoArticle and layoutLoading use mLoadingView and mFailedView, so the layout needs both
     * ids.
     */
    protected void initialize() {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onClick(v);
                }
            }
        };
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View view = getChildAt(i);
            switch (view.getId()) {
                case R.id.tt_topics_title_0:
                case R.id.tt_topics_title_1:
                case R.id.tt_topics_title_2:
                case R.id.tt_topics_title_3:
                case R.id.tt_topics_title_4:
                case R.id.tt_topics_title_5:
                case R.id.tt_topics_title_6:
                case R.id.tt_topics_title_7:
                    view.setOnClickListener(listener);
                    mTitles.add((ViewGroup) view);
                    break;
                case R.id.tt_topics_show_more:
                    view.setOnClickListener(listener);
                    break;
                case R.id.tt_section_loading:
                    mLoadingView = view;
                    break;
                case R.id.tt_section_failed:
                    mFailedView = view;
            }
        }

        List clickableIds = getClickableIds();
        for (Iterator iter = clickableIds.iterator(); iter.hasNext();) {
            // Each id from the subclass must resolve to a view in this page.
            findViewById(((Integer) iter.next()).intValue()).setOnClickListener(listener);
        }
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        mOnButtonClickListener = listener;
    }

    /**
     * Returns true only when articles were laid out; loading takes precedence over article data.
     */
    public boolean layout(TopicsView.SectionData data) {
        boolean rv = false;

        if (data.isLoading) {
            layoutLoading();
        } else if (data.articles == null || data.articles.size() == 0) {
            layoutNoArticle();
        } else {
            layoutArticles(data.articles);
            rv = true;
        }

        return rv;
    }

    private void layoutArticles(List articles) {
        int nArticles = articles.size();
        int nTitles = mTitles.size();

        mLoadingView.setVisibility(GONE);
        mFailedView.setVisibility(GONE);

        // Rows past the article count are hidden and articles past the row count are dropped, e.g.
        // 5 articles over 8 rows show rows 0 to 4. Each row's first child must be a
        // TopicsArticleText.
        for (int i = 0; i < nTitles; ++i) {
            ViewGroup titleRoot = (ViewGroup) mTitles.get(i);
            if (i < nArticles) {
                titleRoot.setVisibility(VISIBLE);
                TopicsArticleText title = (TopicsArticleText) titleRoot.getChildAt(0);
                title.setArticle((YJAModArticle) articles.get(i));
            } else {
                titleRoot.setVisibility(GONE);
            }
        }
    }

    private void layoutNoArticle() {
        mLoadingView.setVisibility(GONE);
        mFailedView.setVisibility(VISIBLE);
        for (int i = 0; i < mTitles.size(); ++i) {
            ((View) mTitles.get(i)).setVisibility(GONE);
        }
    }

    /**
     * Title rows keep whatever visibility they had.
     */
    private void layoutLoading() {
        mLoadingView.setVisibility(VISIBLE);
        mFailedView.setVisibility(GONE);
    }

    /**
     * Ids are read as Integer values and given the shared click listener.
     */
    abstract protected List getClickableIds();
}
