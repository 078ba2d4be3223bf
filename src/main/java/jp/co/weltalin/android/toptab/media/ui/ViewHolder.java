/*
 * Looks up the child views of an article cell once by id. getView, setArticleViewData and the
 * click listener then reach them through the view's tag without searching again.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	ImageView image;
	TextView title;
	TextView credit;
	TextView copyright;
	View textBox;
	View newIcon;

	ViewHolder(View root) {
		image = (ImageView) root.findViewById(R.id.video_topics_article_image);
		title = (TextView) root.findViewById(R.id.video_topics_article_title);
		credit = (TextView) root.findViewById(R.id.video_topics_article_credit);
		copyright = (TextView) root.findViewById(R.id.video_topics_article_copyright);
		textBox = root.findViewById(R.id.video_topics_article_text);
		newIcon = root.findViewById(R.id.video_topics_article_new_icon);
	}
}
