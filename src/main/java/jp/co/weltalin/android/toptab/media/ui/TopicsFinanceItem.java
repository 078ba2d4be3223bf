/*
 * Shows a price and its change in two text views inflated from topics_price. Optional XML
 * attributes set a category title and choose the layout: the price in the big view with the change
 * in the small one, or the price alone in the small view with the big view hidden. With no
 * attributes the first layout is used. setPrice cuts the text to two digits after its last decimal
 * point, and setPriceChange shows "---" for exactly "0.00" and colours values starting with '-'
 * red.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

/**
 * FrameLayout: 値段を表示するビュー
 */
public class TopicsFinanceItem extends FrameLayout {

	private static final int NORMAL_COLOR = Color.BLACK;
	/**
	 * Opaque red in ARGB form.
	 */
	private static final int NEGATIVE_COLOR = 0xffff0000;
	
	private TextView mPrice;
	/**
	 * This stays null when the price-only layout is chosen, so setPriceChange then does nothing.
	 */
	private TextView mPriceChange;
	
	/**
	 * コンストラクタ
	 * @param context Context
	 */
	public TopicsFinanceItem(Context context) {
		super(context);
		initialize(null);
	}

	/**
	 * コンストラクタ
	 * @param context Context
	 * @param attrs AttributeSet
	 */
	public TopicsFinanceItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
	}

	/**
	 * コンストラクタ
	 * @param context Context
	 * @param attrs AttributeSet
	 * @param defStyle スタイル
	 */
	public TopicsFinanceItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs);
	}

	// 初期化
	private void initialize(AttributeSet attrs) {
		Context context = getContext();
		// The layout is inflated into this view first so the findViewById calls below can find its
		// children.
		inflate(context, R.layout.topics_price, this);
		
		// 属性を読み込み
		if (attrs != null) {
			TypedArray style = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TopicsFinanceItem, 0, 0);
			String category = null;
			boolean showPrice = true;
			try {
				category = style.getString(R.styleable.TopicsFinanceItem_mf_finance_category);
				showPrice = style.getBoolean(R.styleable.TopicsFinanceItem_mf_finance_price, true);
			} finally {
				// The TypedArray is recycled in finally so it is released even if reading an
				// attribute throws.
				style.recycle();
			}
			// カテゴリ
			if (category != null) {
				TextView title = (TextView) findViewById(R.id.mf_finance_title);
				title.setText(category);
			}
			// 表示
			if (showPrice) {
				mPrice = (TextView) findViewById(R.id.mf_finance_value_big);
				mPriceChange = (TextView) findViewById(R.id.mf_finance_value_small);
			} else {
				mPrice = (TextView) findViewById(R.id.mf_finance_value_small);
				findViewById(R.id.mf_finance_value_big).setVisibility(View.GONE);
			}
		} else {
			mPrice = (TextView) findViewById(R.id.mf_finance_value_big);
			mPriceChange = (TextView) findViewById(R.id.mf_finance_value_small);
		}
	}
	
	/**
	 * 値段を設定します。
	 * @param price 値段
	 */
	void setPrice(String price) {
		if (mPrice != null) {
			// 制限　x.xx
			int index = price.lastIndexOf('.');
			// Example: "123.4567" has its dot at 3, and 6 < 8, so it becomes "123.45"; "12.3" and
			// text without a dot stay unchanged.
			if (index >= 0 && index + 3 < price.length()) {
				price = price.substring(0, index + 3);
			}
			mPrice.setText(price);
		}
	}
	
	/**
	 * プライス変動を設定します。
	 * @param priceChange プライス変動
	 */
	void setPriceChange(String priceChange) {
		if (mPriceChange != null) {
			mPriceChange.setText(getChangePriceText(priceChange));
			mPriceChange.setTextColor(getChangePriceColor(priceChange));
		}
	}
	
	/*
	 * 変更時の値段を取得します。
	 * @param priceChange 変更時の値段
	 * @return "0.00" の場合は "---" の文字列、その他場合はそのまま
	 */
	private static String getChangePriceText(String priceChange) {
		// The comparison is by exact string, so "0", "0.0" or "-0.00" are shown as given.
		return (!"0.00".equals(priceChange)) ?  priceChange : "---";
	}
	
	/*
	 * 変更時の値段の色を取得します。
	 * @param priceChange 変更時の値段
	 * @return "-" から始まる場合は赤の色、その他場合はデフォルトのカラー
	 */
	private static int getChangePriceColor(String priceChange) {
		try {
			// An empty string makes charAt throw, which falls back to the normal colour.
			return (priceChange.charAt(0) == '-') ? NEGATIVE_COLOR : NORMAL_COLOR;
		} catch (IndexOutOfBoundsException e) {
			// 長さ 0 の値段が設定されたので、通常の色
			return NORMAL_COLOR;
		}
	}
}
