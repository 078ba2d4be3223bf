/*
 * Implements a search header bar that inflates its own layout, holding a query text box, a load
 * progress bar, and search and reload buttons. All three constructors run the same setup, which
 * wires the box and both buttons to this view's own click handler. That handler forwards each
 * click, chosen by view id, to one registered OnComponentClickListener, and drops clicks while
 * none is set. Callers drive the progress bar and the query text through the public setters.
 */
package jp.co.weltalin.android.yjtop.browser2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class YJASearchHeaderLayout extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = YJASearchHeaderLayout.class.getSimpleName();
    
    private TextView mSearchBox;
    private ProgressBar mProgress;
    private OnComponentClickListener mListener;
    
    /**
     * Constructor
     * @param context
     */
    public YJASearchHeaderLayout(Context context) {
        super(context);
        
        setUp(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public YJASearchHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setUp(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public YJASearchHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        setUp(context);
    }

    /**
     * set up
     * @param context
     */
    private void setUp(Context context) {
        
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // the cast to RelativeLayout holds.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.browser_search_header, this);
        
        // Textview
        mSearchBox = (TextView) layout.findViewById(R.id.ycb_search_box);
        mSearchBox.setOnClickListener(this);
        
        // Progress
        mProgress = (ProgressBar) layout.findViewById(R.id.ycb_search_header_progress);        
        
        View searchBtn = layout.findViewById(R.id.ycb_search_btn);
        searchBtn.setOnClickListener(this);
        View reloadBtn = layout.findViewById(R.id.ycb_reload_btn);
        reloadBtn.setOnClickListener(this);
    }
    
    /**
     * set progress
     * @param progress
     */
    public void setProgress(int progress) {
        // A value at or above the bar's maximum means loading is done, so the bar is hidden but
        // keeps its layout space. With a max of 100, for example, 100 hides it and 40 shows it
        // filled to 40.
        if (progress >= mProgress.getMax()) {
            mProgress.setVisibility(View.INVISIBLE);
        } else {
            mProgress.setVisibility(View.VISIBLE);
            mProgress.setProgress(progress);
        }
    }
    
    /**
     * set query text
     * @param query
     */
    public void setQuery(String query) {
        mSearchBox.setText(query);
    }
    
    /**
     * get query text
     */
    public String getQuery() {
        return mSearchBox.getText().toString();
    }
    
    /**
     * Only one listener is held; a new call replaces the old one, and null turns click forwarding
     * off.
     */
    public void setOnComponentClickListener(OnComponentClickListener listener) {
        mListener = listener;
    }
    
    /**
     * Callbacks for the three clickable parts of the header, one method each.
     */
    public interface OnComponentClickListener {
        public void onSearchClick();
        public void onReloadClick();
        public void onSearchBoxClick();
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        
        // Dispatch is by view id, so these ids must match the views wired in setUp; any other id
        // is ignored.
        switch (v.getId()) {
        case R.id.ycb_reload_btn:
            mListener.onReloadClick();
            break;
        case R.id.ycb_search_btn:
            mListener.onSearchClick();
            break;
        case R.id.ycb_search_box:
            mListener.onSearchBoxClick();
            break;
        default:
            break;
        }
    }    
}
