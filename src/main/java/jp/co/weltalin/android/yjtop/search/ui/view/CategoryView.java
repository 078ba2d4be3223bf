/*
 * Horizontally scrolling row of category radio buttons. Each button id maps to a SearchCategory in
 * a SparseArray filled in the constructor. A check change scrolls the chosen button toward the
 * screen center and reports its category to the listener. getCategoryOffset assumes the RadioGroup
 * is the scroll view's first child and measures positions by summing child widths.
 */
package jp.co.weltalin.android.yjtop.search.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.display.DisplayUtils;
import jp.co.weltalin.android.yjtop.search.SearchCategory;

/**
 * 検索カテゴリーを表示するView.
 */
public class CategoryView extends HorizontalScrollView implements RadioGroup.OnCheckedChangeListener {
    /**
     * Button id to category; ids without an entry resolve to UNKNOWN in getCheckedCategory.
     */
    private SparseArray<SearchCategory> categoryMap = new SparseArray<>();

    private RadioGroup categoryGroup;
    private OnCategoryClickListener categoryListener;

    public CategoryView(Context context) {
        this(context, null);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors chain here, so the map is filled before inflation adds the buttons.
     */
    public CategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        categoryMap.append(R.id.category_0, SearchCategory.WEB);
        categoryMap.append(R.id.category_1, SearchCategory.IMAGE);
        categoryMap.append(R.id.category_2, SearchCategory.REALTIME);
        categoryMap.append(R.id.category_3, SearchCategory.CHIEBUKURO);
        categoryMap.append(R.id.category_4, SearchCategory.VIDEO);
        categoryMap.append(R.id.category_5, SearchCategory.DICTIONARY);
        categoryMap.append(R.id.category_6, SearchCategory.MAP);
        categoryMap.append(R.id.category_7, SearchCategory.NEWS);
        categoryMap.append(R.id.category_8, SearchCategory.AUCTION);
        categoryMap.append(R.id.category_9, SearchCategory.SHOPPING);
        categoryMap.append(R.id.category_10, SearchCategory.RECIPE);
        categoryMap.append(R.id.category_11, SearchCategory.LOCO);
        categoryMap.append(R.id.category_12, SearchCategory.DIRECTORY);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        categoryGroup = (RadioGroup) findViewById(R.id.category_group);
        categoryGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // With no listener set, the row neither scrolls nor reports.
        if (categoryListener == null) {
            return;
        }
        scrollToView(findViewById(checkedId));

        final SearchCategory category = getCheckedCategory();
        categoryListener.onCategoryClick(category);
    }

    /**
     * 選択しているカテゴリーを取得する.
     *
     * @return カテゴリー
     */
    public SearchCategory getCheckedCategory() {
        // getCheckedRadioButtonId gives -1 when nothing is checked, which maps to UNKNOWN.
        int id = categoryGroup.getCheckedRadioButtonId();
        return categoryMap.get(id, SearchCategory.UNKNOWN);
    }

    /**
     * 選択したカテゴリーが画面の中央に来るようにスクロールする.
     *
     * @param view RadioButton
     */
    private void scrollToView(View view) {
        // Puts the button's middle at the screen middle. Example: screen 1080, offset 600 and
        // width 200 give 600 - 540 + 100 = 160.
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        int width = view.getWidth();
        int centerX = screenWidth / 2;
        smoothScrollTo(getCategoryOffset() - centerX + width / 2, 0);
    }

    /**
     * 選択されているカテゴリーの位置を返す.
     *
     * @return RadioGroupのleftから選択カテゴリーのleftまでの長さ
     */
    private int getCategoryOffset() {
        // Sums the widths of the children before the checked one, ignoring margins and padding.
        // With widths 100, 120 and 80 and the third checked, the result is 220; with none checked,
        // all widths are summed.
        int ret = 0;
        RadioGroup category = (RadioGroup) getChildAt(0);
        int count = category.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = category.getChildAt(i);
            int id = child.getId();
            if (category.getCheckedRadioButtonId() == id) {
                break;
            }
            ret += child.getWidth();
        }

        return ret;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener l) {
        categoryListener = l;
    }
}
