package jp.co.weltalin.android.toptab.media.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore.YJAModArticle;

/**
 * トピックスの記事の文字列。
 */
public class TopicsArticleText extends VisitedTextView {

	/**
	 * The status and icon name must match these strings exactly, including case.
	 */
	private static final String TOPICS_ARTICLE_STATUS_NEW = "New";
	private static final String TOPICS_ARTICLE_STATUS_PHOTO = "photo";

	private boolean mShowIcon;	// アイコンを表示するかどうか
	private int mIcon;	// アイコン
	
	/**
	 * コンストラクタ
	 * @param context Context
	 */
	public TopicsArticleText(Context context) {
		super(context);
		initialize(null);
	}

	/**
	 * コンストラクタ
	 * @param context Context
	 * @param attr AttributeSet
	 */
	public TopicsArticleText(Context context, AttributeSet attr) {
		super(context, attr);
		initialize(attr);
	}
	
	/**
	 * コンストラクタ
	 * @param context Context
	 * @param attr AttributeSet
	 * @param defStyle スタイル
	 */
	public TopicsArticleText(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		initialize(attr);
	}
	
	private void initialize(AttributeSet attr) {
		mIcon = 0;
		TypedArray styled = getContext().getTheme().obtainStyledAttributes(attr, R.styleable.TopicsArticleText, 0, 0);
		// Without the attribute, or with a null AttributeSet, icons are shown.
		mShowIcon = styled.getBoolean(R.styleable.TopicsArticleText_mf_showicon, true);
		styled.recycle();
	}
	
	/*
	 * アイコンを設定します
	 * @param icon アイコン
	 */
	private void setIcon(int icon) {
		// Setting the same icon twice does nothing. With mShowIcon false the icon is still
		// recorded but never drawn.
		if (mIcon != icon) {
			mIcon = icon;
			if (mShowIcon) {
				setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
			}
		}
	}
	
	/**
	 * 記事を設定します
	 * @param article 設定する記事
	 */
	void setArticle(YJAModArticle article) {
		// アイコンを表示
		boolean isNew = TOPICS_ARTICLE_STATUS_NEW.equals(article.status);
		boolean isPhoto = TOPICS_ARTICLE_STATUS_PHOTO.equals(article.iconName);
		int icon;
		// When both flags apply, the combined badge replaces the two separate ones.
		if (isNew && isPhoto) {
			icon = R.drawable.badge_cam_new; // New + カメラアイコン
		} else if (isNew) {
			icon = R.drawable.badge_new;	// New アイコンのみ
		} else if (isPhoto){
			icon = R.drawable.badge_cam;	// カメラアイコンのみ
		} else {
			icon = 0; // アイコンなし
		}
		setIcon(icon);
		
		// テキスト
		setText(article.title);
		
		// 既読表示のグレーアウト
		setVisited(article.isAlreadyRead);
	}

	/**
	 * 記事が無いものとして設定します。
	 */
	void setNoArticle() {
		// Empty slots are drawn in the visited (greyed) style.
		setIcon(0);
		setText("");
		setVisited(true);
	}

	/**
	 * 記事が無いものとして設定します。
	 * @param messageID 表示するメッセージの ID
	 */
	void setNoArticleText(int messageID) {
		setIcon(0);
		setText(messageID);
		setVisited(true);
	}
}
