/*
 * Row for one buzz ranking entry: rank number, a word title with visited styling, new and rank-up
 * badges, and a tag line. bind fills the children from a BuzzItem. A click anywhere on the row
 * marks the title visited and forwards the bound item to the listener set through
 * setOnBuzzClickListener. The tag separator color is read from styled attributes at construction,
 * while child lookups and the click handler are set up only after inflation, so bind needs an
 * inflated view.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.weltalin.android.stream.common.model.BuzzItem;
import jp.co.weltalin.android.stream.common.ui.VisitedChecker;
import jp.co.weltalin.android.stream.common.ui.VisitedTextView;
import jp.co.weltalin.android.yjtop.R;

public class BuzzWordView extends FrameLayout {

    private BuzzRankView rankView;
    VisitedTextView titleView;
    private View newBadge;
    private View rankUpIcon;
    private TextView tagsView;
    private View dividerView;

    BuzzItem item;
    BuzzFrameAdapter.buzzClickListener listener;

    /**
     * Color of the tag separators only. It stays black unless the BuzzWordView styleable supplies
     * a value.
     */
    private int tagColor = Color.BLACK;


    public BuzzWordView(final Context context) {
        super(context);
        applyStyle(null, 0);
    }

    public BuzzWordView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyStyle(attrs, 0);
    }

    public BuzzWordView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyStyle(attrs, defStyle);
    }

    /**
     * Reads index 0 of the BuzzWordView styleable, using defStyle as the default style attribute
     * and no default style resource. A null attrs, as from the one-argument constructor, still
     * resolves theme values. The TypedArray is recycled once the color is read.
     */
    private void applyStyle(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BuzzWordView, defStyle, 0);
        tagColor = typedArray.getColor(0, tagColor);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rankView = (BuzzRankView) findViewById(R.id.buzz_word_rank);
        titleView = (VisitedTextView) findViewById(R.id.buzz_word_title);
        newBadge = findViewById(R.id.buzz_word_badge_new);
        rankUpIcon = findViewById(R.id.buzz_word_badge_rank_up);
        tagsView = (TextView) findViewById(R.id.buzz_word_tags);
        dividerView = findViewById(R.id.stream2_divider);

        // The title is marked visited at click time so the row restyles at once without a rebind.
        // A null listener is tolerated.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                titleView.setVisited(true);
                if (listener != null) {
                    listener.onBuzzClick(item);
                }
            }
        });
    }

    /**
     * The position is 0-based and passed straight to the rank view. Visited state comes from the
     * checker, keyed by the item URL.
     */
    public void bind(final BuzzItem item, final int position, final VisitedChecker checker) {
        this.item = item;
        rankView.setPosition(position);

        titleView.setText(item.word);
        titleView.setVisited(checker.isVisited(VisitedChecker.toKey(item.url)));
        newBadge.setVisibility(item.isNew ? VISIBLE : GONE);
        // The rank-up icon shows only for a score of 10 or more: 9.5 hides it and 10 shows it.
        rankUpIcon.setVisibility(item.score < 10f ? GONE : VISIBLE);

        // An empty tag list hides the tag line completely. Otherwise tags are joined with " - "
        // separators, and only the separators get tagColor. For example, tags a, b and c become "a
        // - b - c".
        if (item.tags.isEmpty()) {
            tagsView.setVisibility(GONE);
        } else {
            tagsView.setVisibility(VISIBLE);

            final SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(item.tags.get(0));
            for (int i = 1; i < item.tags.size(); i++) {
                final SpannableString divider = new SpannableString(" - ");
                divider.setSpan(new ForegroundColorSpan(tagColor), 0, divider.length(), 0);
                sb.append(divider).append(item.tags.get(i));
            }

            tagsView.setText(sb);
        }
    }

    public void setOnBuzzClickListener(BuzzFrameAdapter.buzzClickListener listener) {
        this.listener = listener;
    }

    public void setDividerHidden(final boolean hidden) {
        dividerView.setVisibility(hidden ? GONE : VISIBLE);
    }
}
