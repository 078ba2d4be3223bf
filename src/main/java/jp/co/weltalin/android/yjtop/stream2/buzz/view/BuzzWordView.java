/*
 * One row of the ranked buzz list, showing the rank, the query with its visited state, media and
 * burst icons, and any related words joined by coloured separators. Every constructor reads the
 * highlight colour from styled attributes. onFinishInflate finds the child views and installs the
 * row click handler, and bind then fills the children from a BuzzWord. A click marks the query as
 * visited and passes the most recently bound word to the listener, if one is set.
 */
package jp.co.weltalin.android.yjtop.stream2.buzz.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.stream.common.ui.VisitedTextView;
import jp.co.weltalin.android.yjtop.common.ui.VisitedList;
import jp.co.weltalin.android.yjtop.network.api.model.BuzzWord;

public class BuzzWordView extends FrameLayout {

    /**
     * Opaque black is the default and is kept when the style sets no buzz_highlightColor.
     */
    private int highlightColor = 0xFF000000;
    private BuzzRankView rankView;
    private VisitedTextView queryView;
    private View mediaIcon;
    private View burstIcon;
    private TextView relatedView;
    private View separator;
    private OnBuzzClickListener listener;
    private BuzzWord word;

    public BuzzWordView(@NonNull Context context) {
        super(context);

        applyStyle(null, 0);
    }

    public BuzzWordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        applyStyle(attrs, 0);
    }

    public BuzzWordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyStyle(attrs, defStyleAttr);
    }

    private void applyStyle(AttributeSet attrs, int defStyleAttr) {
        // In the one-argument constructor attrs is null, so only the default style can supply the
        // colour. The TypedArray is recycled right after its single read.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.BuzzWordView, defStyleAttr, 0);
        highlightColor = array.getColor(R.styleable.BuzzWordView_buzz_highlightColor, highlightColor);
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        rankView = findViewById(R.id.yjtop_buzz_rank);
        queryView = findViewById(R.id.yjtop_buzz_query);
        mediaIcon = findViewById(R.id.yjtop_buzz_media);
        burstIcon = findViewById(R.id.yjtop_buzz_burst);
        relatedView = findViewById(R.id.yjtop_buzz_related);
        separator = findViewById(R.id.yjtop_buzz_separator);

        setOnClickListener(v -> {
            // The query is marked visited at once, so the row changes without waiting for a
            // rebind.
            queryView.setVisited(true);

            if (listener != null) {
                // word is null if bind has not been called yet.
                listener.onBuzzClick(word);
            }
        });
    }

    public void setOnBuzzClickListener(OnBuzzClickListener listener) {
        this.listener = listener;
    }

    public interface OnBuzzClickListener {
        void onBuzzClick(BuzzWord buzzWord);
    }

    public void bind(BuzzWord buzzWord, int position, VisitedList visitedUrlList) {
        word = buzzWord;

        rankView.setPosition(position);
        queryView.setText(buzzWord.getQuery());
        // The visited state is looked up by a key built from the word's URL, not from its query
        // text.
        queryView.setVisited(visitedUrlList.isVisited(VisitedList.toKey(buzzWord.getUrl())));
        mediaIcon.setVisibility(buzzWord.getHasMedia() ? VISIBLE : GONE);
        burstIcon.setVisibility(buzzWord.isBurstRanking() ? VISIBLE : GONE);

        // An empty list hides the related line. Otherwise the first word goes in plain, and each
        // later word is preceded by a " - " coloured with highlightColor: [a, b, c] gives "a - b -
        // c" with only the two separators coloured.
        if (buzzWord.getRelatedWords().isEmpty()) {
            relatedView.setVisibility(GONE);
        } else {
            relatedView.setVisibility(VISIBLE);

            SpannableStringBuilder sb = new SpannableStringBuilder();

            sb.append(buzzWord.getRelatedWords().get(0));

            for (int i = 1; i < buzzWord.getRelatedWords().size(); i++) {
                final SpannableString separator = new SpannableString(" - ");
                separator.setSpan(new ForegroundColorSpan(highlightColor), 0, separator.length(), 0);
                sb.append(separator).append(buzzWord.getRelatedWords().get(i));
            }

            relatedView.setText(sb);
        }
    }

    public void setSeparatorHidden(boolean separatorHidden) {
        // GONE, so a hidden separator takes no space, for example under the last row.
        separator.setVisibility(separatorHidden ? GONE : VISIBLE);
    }
}
