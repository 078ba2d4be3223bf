/*
 * Reads the pixel sizes for the video topics strip from resources. VideoTopicsView keeps one
 * instance per window width and sizes its grid cells and title text from these plain fields.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.content.res.Resources;

class Dimensions {

	int height;
	int largeItemWidth;
	int largeItemHeight;
	int largeTextSize;
	int itemWidth;
	int itemHeight;
	int paddingTop;
	int padding;
	int textSize;
	int textWidth;

	/**
	 * Each value comes from getDimensionPixelSize, so it is already in whole pixels for the
	 * current resource configuration.
	 */
	Dimensions(Resources res) {
		height = res.getDimensionPixelSize(R.dimen.video_topics_view_height);
		largeItemWidth = res.getDimensionPixelSize(R.dimen.video_topics_top_article_view_width);
		largeItemHeight = res.getDimensionPixelSize(R.dimen.video_topics_top_article_view_height);
		largeTextSize = res.getDimensionPixelSize(R.dimen.video_topics_top_article_view_title_text_size);
		itemWidth = res.getDimensionPixelSize(R.dimen.video_topics_article_view_width);
		itemHeight = res.getDimensionPixelSize(R.dimen.video_topics_article_view_height);
		paddingTop = res.getDimensionPixelSize(R.dimen.video_topics_article_view_padding_top);
		padding = res.getDimensionPixelSize(R.dimen.video_topics_article_view_padding);
		textSize = res.getDimensionPixelSize(R.dimen.video_topics_article_view_title_text_size);

		int iconWidth = res.getDimensionPixelSize(R.dimen.video_topics_article_view_icon_width);
		int newIconMarginRight = res.getDimensionPixelSize(R.dimen.video_topics_article_view_credit_margin_right);
		// Width left for a title line inside a normal item after both side paddings, the icon and
		// its right margin. For example, 160 - 2*8 - 20 - 4 = 120 pixels. VideoTopicsView
		// ellipsizes single-line titles to this width.
		textWidth = itemWidth - 2 * padding - iconWidth - newIconMarginRight;
	}
}
