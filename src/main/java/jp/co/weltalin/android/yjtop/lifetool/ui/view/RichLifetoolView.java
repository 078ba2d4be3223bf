/*
 * A card showing an icon, a title, a subtitle and a footer. onFinishInflate creates the image
 * loader and looks up the four child views, then bind fills them. bind must therefore run after
 * inflation, because every field is null before it.
 */
package jp.co.weltalin.android.yjtop.lifetool.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.DefaultImageLoader;
import jp.co.weltalin.android.yjtop.common.ImageLoader;

public class RichLifetoolView extends FrameLayout {

    /**
     * Package-private and overwritten in onFinishInflate, so any value assigned before inflation
     * finishes is replaced.
     */
    ImageLoader imageLoader;

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView footerView;

    public RichLifetoolView(Context context) {
        super(context);
    }

    public RichLifetoolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichLifetoolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(String imageUrl, String title, String subTitle, String footer) {
        // A null or empty URL clears the icon, so a view bound again does not keep an earlier
        // image. Any other URL goes through the loader's a chain with iconView as its target.
        if (TextUtils.isEmpty(imageUrl)) {
            iconView.setImageDrawable(null);
        } else {
            imageLoader.getLoader().a(imageUrl).a(iconView);
        }
        titleView.setText(title); // タイトル
        subtitleView.setText(subTitle); // サブタイトル
        footerView.setText(footer); // フッター
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageLoader = new DefaultImageLoader();
        iconView = findViewById(R.id.RichLifetoolView_Image);
        titleView = findViewById(R.id.RichLifetoolView_Title);
        subtitleView = findViewById(R.id.RichLifetoolView_SubTitle);
        footerView = findViewById(R.id.RichLifetoolView_Footer);
    }
}
