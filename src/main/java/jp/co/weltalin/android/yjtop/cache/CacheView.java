/*
 * Renders one cached content item as a vertical card. The fixed header views (title, date,
 * description, action button, image with caption) are looked up once in onFinishInflate. bind then
 * fills them from a CacheItem and appends up to three CacheRelatedView sections below, passing the
 * shared image loader, visited list and action handler down to them. The image height comes from
 * the screen width, first as a default in onFinishInflate and then per image in bindImage.
 */
package jp.co.weltalin.android.yjtop.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.weltalin.android.stream.common.model.CacheItem;
import jp.co.weltalin.android.stream.common.model.ImageInfo;
import jp.co.weltalin.android.stream.common.model.LinkInfo;
import jp.co.weltalin.android.stream.common.model.RelatedItem;
import jp.co.weltalin.android.stream.common.model.RelatedLinks;
import jp.co.weltalin.android.stream.common.volley.toolbox.ImageLoader;
import jp.co.weltalin.android.stream.common.volley.toolbox.NetworkImageView;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.format.DateFormatter;
import jp.co.weltalin.android.yjtop.common.display.DisplayUtils;
import jp.co.weltalin.android.yjtop.common.ui.VisitedList;

public class CacheView extends LinearLayout {

    private LayoutInflater inflater;

    private TextView titleView;
    private TextView dateView;
    private View imageContainer;
    private NetworkImageView imageView;
    private TextView captionView;
    private TextView descriptionView;
    private Button actionButton;

    public CacheView(Context context) {
        super(context);
    }

    public CacheView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Must run before bind: every field is null until inflation finishes. The default image
        // height set below is 42% of the usable width, e.g. 1048 px gives (int) 440.16 = 440 px.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        titleView = (TextView) findViewById(R.id.cache_content_title);
        dateView = (TextView) findViewById(R.id.cache_content_date);
        imageContainer = findViewById(R.id.content_image_container);
        imageView = (NetworkImageView) findViewById(R.id.content_image);
        captionView = (TextView) findViewById(R.id.content_image_caption);
        descriptionView = (TextView) findViewById(R.id.content_description);
        actionButton = (Button) findViewById(R.id.content_action_button);

        // イメージの縦幅を決める
        imageView.getLayoutParams().height = (int) (getImageWidth() * 0.42);
    }

    /**
     * イメージの横幅を取得する
     *
     * @return 画像の横幅
     */
    private int getImageWidth() {
        // Full screen width minus the horizontal stream margin on both sides, e.g. 1080 - 2 × 16 =
        // 1048 px.
        return DisplayUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.layout_stream_horizontal_margin) * 2;
    }

    /**
     * Fills the fixed views, then appends the link, history and related-article sections in that
     * order after any existing children. Calling it again on the same view appends further
     * sections.
     */
    public void bind(CacheItem item, ImageLoader imageLoadListener, VisitedList visitedChecker, ActionHandler handler) {

        // タイトル
        bindTitle(item.title, handler);

        // 時刻
        setDateText(item.date);

        // 説明本文
        setDescription(item.description);

        // アクションボタン
        bindAction(item.action, handler);

        // イメージ
        bindImage(item.image, imageLoadListener, handler);

        // 関連リンク
        addLinksSection(item.links, handler, visitedChecker);

        // 閲覧履歴
        addHistorySection(item.histories, handler, visitedChecker);

        // 関連の記事
        addItemsSection(item.relatedItems, imageLoadListener, handler, visitedChecker);
    }

    /**
     * タイトルを表示する
     *
     * @param link リンク情報
     * @param handler アクションハンドラ
     */
    private void bindTitle(LinkInfo link, ActionHandler handler) {
        // The title link must be non-null, since its text is read with no check.
        titleView.setText(link.text);
        titleView.setOnClickListener(ClickListeners.create(link.url, null, handler));
    }

    /**
     * 時刻を表示する
     *
     * @param time 時刻
     */
    private void setDateText(long time) {
        String date = DateFormatter.formatDate(time, getResources().getString(R.string.common_text_date));
        dateView.setText(date);
    }

    /**
     * 説明本文を表示する
     *
     * @param description 説明
     */
    private void setDescription(String description) {
        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }
    }

    /**
     * アクションボタンを表示する
     *
     * @param link リンク情報
     * @param handler アクションハンドラ
     */
    private void bindAction(LinkInfo link, ActionHandler handler) {
        // A missing or invalid link hides the button, and no click handler is attached.
        if (link != null && link.isValid()) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(link.text);
            actionButton.setOnClickListener(ClickListeners.create(link.url, null, handler));
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * イメージを表示する
     *
     * @param image イメージ情報
     * @param imageLoadListener イメージローダ
     * @param handler アクションハンドラ
     */
    private void bindImage(ImageInfo image, ImageLoader imageLoadListener, ActionHandler handler) {
        // Only a non-null image that reports itself valid is loaded; otherwise the container and
        // caption are both hidden.
        if (image != null && image.isValid()) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageUrl(image.url, imageLoadListener);
            final int MAX_WIDTH = getImageWidth();
            final int MAX_HEIGHT = (int) (getImageWidth() * 0.42);
            int newWidth = image.width;
            int newHeight = image.height;

            // Scales up to the maximum height, keeping the aspect ratio in integer math. With a
            // 1048 px usable width (max height 440), a 1200×300 image becomes 1760×440.
            if(MAX_HEIGHT > newHeight) {
                newWidth = newWidth * MAX_HEIGHT / newHeight;
                newHeight = MAX_HEIGHT;
            }

            // If the scaled width now exceeds the usable width, the height is cut by the same
            // ratio: 440 × 1048 / 1760 = 262, so that image is 262 px high. newWidth itself is not
            // updated.
            if(MAX_WIDTH < newWidth) {
                newHeight = newHeight * MAX_WIDTH / newWidth;
            }

            // Caps the result at the maximum height. An image that already fits, e.g. 400×200
            // scaled to 880×440, keeps 440. Only the height is written to the layout params.
            if (MAX_HEIGHT <= newHeight) {
                newHeight = MAX_HEIGHT;
            }
            // imageViewに合わせて画像サイズ変更
            imageView.getLayoutParams().height = newHeight;
            imageContainer.setOnClickListener(ClickListeners.create(image.linkUrl, null, handler));
            captionView.setText(image.caption);

        } else {
            imageContainer.setVisibility(View.GONE);
            captionView.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty lists add nothing, so a card without related data ends after the fixed views.
     * The history and related-article sections use the same check.
     */
    private void addLinksSection(List<RelatedLinks> list, ActionHandler handler, VisitedList visitedChecker) {

        if (list == null || list.size() == 0) {
            return;
        }

        CacheRelatedView linkView = (CacheRelatedView) inflater.inflate(R.layout.view_cache_oss, null);
        linkView.showLinks(list, handler, visitedChecker);

        addView(linkView);
    }

    private void addHistorySection(List<RelatedItem> list, ActionHandler handler, VisitedList visitedChecker) {

        if (list == null || list.size() == 0) {
            return;
        }

        CacheRelatedView historyView = (CacheRelatedView) inflater.inflate(R.layout.view_cache_oss, null);
        historyView.showEntries(list, handler, visitedChecker);

        addView(historyView);
    }

    private void addItemsSection(List<RelatedItem> list, ImageLoader imageLoadListener,
                                 ActionHandler handler, VisitedList visitedChecker) {

        if (list == null || list.size() == 0) {
            return;
        }

        CacheRelatedView entriesView = (CacheRelatedView) inflater.inflate(R.layout.view_cache_oss, null);
        entriesView.showItems(list, imageLoadListener, handler, visitedChecker);

        addView(entriesView);
    }

}
