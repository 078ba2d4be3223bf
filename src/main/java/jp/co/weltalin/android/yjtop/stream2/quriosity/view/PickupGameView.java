/*
 * A card view that shows one pickup game article's cover image and title and reports taps on the
 * whole card to a registered listener. Child views are looked up only once inflation finishes, so
 * setArticle and updateVisibility must not be called before the layout is inflated.
 * updateVisibility switches between a placeholder and an empty state.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.PickupGame;
import jp.co.weltalin.android.yjtop.domain.model.Quriosity;

public class PickupGameView extends FrameLayout implements View.OnClickListener {

    private ImageView coverView;
    private TextView titleView;
    /**
     * The article from the last setArticle call; onClick hands it to the listener and it is null
     * until setArticle runs.
     */
    private PickupGame.Article article;
    private OnPickupGameClickListener listener;
    private View placeholderView;
    private View emptyView;

    public interface OnPickupGameClickListener {
        void onPickupGameClick(PickupGame.Article article);
    }

    public PickupGameView(Context context) {
        super(context);
    }

    public PickupGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickupGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When exists is true, both views are hidden. Otherwise the placeholder shows, and the empty
     * view also shows only if adConfirmed is true; for example (false, false) leaves just the
     * placeholder visible.
     */
    public void updateVisibility(boolean exists, boolean adConfirmed) {
        placeholderView.setVisibility(exists ? GONE : VISIBLE);
        emptyView.setVisibility(!exists && adConfirmed ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onPickupGameClick(article);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        coverView = (ImageView) findViewById(R.id.stream_card_game_cover_image);
        titleView = (TextView) findViewById(R.id.stream_card_game_title_text);
        placeholderView = findViewById(R.id.stream_card_game_placeholder);
        emptyView = findViewById(R.id.stream_card_game_empty);

        // The whole card is the click target, so a tap anywhere on it reaches onClick.
        setOnClickListener(this);
    }

    public void setArticle(PickupGame.Article article) {

        this.article = article;

        Quriosity.CroppingImage image = article.getImage();
        String imageUrl = image == null ? null : article.getImage().getUrl();
        // An empty URL is turned into null because Picasso rejects an empty path but accepts null
        // and loads nothing, which leaves the placeholder in the cover.
        RequestCreator creator = Picasso.get().load(TextUtils.isEmpty(imageUrl) ? null : imageUrl);
        creator.placeholder(R.drawable.placeholder_article);
        creator.into(coverView);

        titleView.setText(article.getTitle());
    }

    public void setOnPickupGameClickListener(OnPickupGameClickListener onPickupGameClickListener) {
        listener = onPickupGameClickListener;
    }
}
