/*
 * Drives a finance panel that shows four quote items and a chart image, switching between loading,
 * failed and filled states. initialize() inflates the layout, runs the base initialize and then
 * caches the child views. layout() uses the section data to pick a state, and layoutFinance()
 * matches each quote to an item through CODE_MAP by its code. Only the quote mapped to the nikkei
 * item supplies a chart URL. That chart is handed to ImageTaskThread at 192x96 with the RGB_565
 * bitmap config.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.toptab.media.model.FinanceQuote;
import jp.co.weltalin.android.yjtop2.service.ImageTaskThread;

public class TopicsFinanceView extends TopicsAbstractPageView {

    // quote code -> view id of the item showing it
    private static final HashMap CODE_MAP = new HashMap() {
        {
            put("998407.o", R.id.topics_finance_nikkei);
            put("^dji", R.id.topics_finance_dow);
            put("USDJPY=X", R.id.topics_finance_usdjpy);
            put("EURJPY=X", R.id.topics_finance_eurjpy);
        }
    };

    private TopicsFinanceItem mNikkei;
    private TopicsFinanceItem mDow;
    private TopicsFinanceItem mUsdJpy;
    private TopicsFinanceItem mEurJpy;
    private ImageView mImageView;
    private View mLoadingView;
    private View mFailedView;

    public TopicsFinanceView(Context context) {
        super(context);
        initialize();
    }

    public TopicsFinanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TopicsFinanceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Builds a new list on each call, holding the chart image and all four quote item ids.
     */
    protected List getClickableIds() {
        List clickableIds = new ArrayList();
        clickableIds.add(R.id.topics_finance_image);
        clickableIds.add(R.id.topics_finance_nikkei);
        clickableIds.add(R.id.topics_finance_dow);
        clickableIds.add(R.id.topics_finance_usdjpy);
        clickableIds.add(R.id.topics_finance_eurjpy);
        return clickableIds;
    }

    protected void initialize() {
        inflate(getContext(), R.layout.topics_page_finance, this);
        super.initialize();

        mLoadingView = findViewById(R.id.topics_finance_loading);
        mFailedView = findViewById(R.id.topics_finance_failed);
        mImageView = (ImageView)findViewById(R.id.topics_finance_image);
        mNikkei = (TopicsFinanceItem)findViewById(R.id.topics_finance_nikkei);
        mDow = (TopicsFinanceItem)findViewById(R.id.topics_finance_dow);
        mUsdJpy = (TopicsFinanceItem)findViewById(R.id.topics_finance_usdjpy);
        mEurJpy = (TopicsFinanceItem)findViewById(R.id.topics_finance_eurjpy);
    }

    /**
     * Returns false when the base layout refuses the data or while quotes are loading. It returns
     * true after either the no-data or the filled state has been applied.
     */
    public boolean layout(TopicsView.SectionData data) {
        if (!super.layout(data)) {
            return false;
        }

        if (data.isFinanceLoading) {
            layoutLoading();
            // The loading overlay is shown before returning, so the view is updated even though
            // the result is false.
            return false;
        } else {
            List quotes = data.financeQuotes;
            // An empty list is treated the same as a missing one and shows the failed view.
            if (quotes == null || quotes.size() == 0) {
                layoutNoData();
            } else {
                layoutFinance(quotes);
            }
        }

        return true;
    }

    private void layoutLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mFailedView.setVisibility(View.GONE);
    }

    private void layoutNoData() {
        mLoadingView.setVisibility(View.GONE);
        mFailedView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both overlays and then walks the quotes in order. If a code appears twice, the later
     * quote overwrites the item, and for the nikkei code the later chart URL wins.
     */
    private void layoutFinance(List quotes) {
        mLoadingView.setVisibility(View.GONE);
        mFailedView.setVisibility(View.GONE);

        FinanceQuote quote;
        Integer id;
        String url = null;
        Iterator it = quotes.iterator();
        while (it.hasNext()) {
            quote = (FinanceQuote)it.next();
            id = (Integer)CODE_MAP.get(quote.code);
            if (id == null) {
                continue;
            }
            // Unboxes the Integer id; id is never null here because of the check above.
            switch (id) {
            case R.id.topics_finance_nikkei:
                mNikkei.setPrice(quote.price);
                mNikkei.setPriceChange(quote.changePrice);
                url = quote.chart;
                break;

            // The dow item gets price and change, while the currency items below get only a price.
            case R.id.topics_finance_dow:
                mDow.setPrice(quote.price);
                mDow.setPriceChange(quote.changePrice);
                break;

            case R.id.topics_finance_usdjpy:
                mUsdJpy.setPrice(quote.price);
                break;

            case R.id.topics_finance_eurjpy:
                mEurJpy.setPrice(quote.price);
                break;
            }
        }

        // url stays null when no quote mapped to the nikkei item or its chart is null. In that
        // case no image request is made and the image view keeps whatever it had.
        if (url != null) {
            ImageTaskThread.enqueWithBitmapConfig(url, mImageView, 192, 96, R.color.bg_noimage_mobile, Bitmap.Config.RGB_565);
        }
    }
}
