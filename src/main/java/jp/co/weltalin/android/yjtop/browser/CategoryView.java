/*
 * Horizontal strip of radio buttons that maps each button id to a search Category, keeps the
 * checked button scrolled to the middle of the screen and reports changes along with the previous
 * category. The constructor inflates the layout and fills the id-to-category map; onFinishInflate
 * hooks the radio group, centers the initial selection after the first layout and records it as
 * checkedCategory. Both setCheckedCategory and user taps land in onCheckedChanged, which scrolls,
 * notifies the listener with the new and old categories, then updates checkedCategory.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.weltalin.android.yjtop.common.display.DisplayUtils;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.search.Category;

public class CategoryView extends HorizontalScrollView implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;

    /**
     * Radio button id to Category; ids not in the map read back as UNKNOWN.
     */
    private SparseArray<Category> categoryById;

    /**
     * Last category recorded, passed as the previous value in the next change notification.
     */
    Category checkedCategory;

    private CategoryListener listener;

    public CategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.layout_horizontal_category, this);

        categoryById = new SparseArray<>();
        categoryById.append(R.id.browser_btn_category_web, Category.WEB);
        categoryById.append(R.id.browser_btn_category_image, Category.IMAGE);
        categoryById.append(R.id.browser_btn_category_video, Category.VIDEO);
        categoryById.append(R.id.browser_btn_category_realtime, Category.REALTIME);
        categoryById.append(R.id.browser_btn_category_chiebukuro, Category.CHIEBUKURO);
        categoryById.append(R.id.browser_btn_category_shopping, Category.SHOPPING);
        categoryById.append(R.id.browser_btn_category_map, Category.MAP);
        categoryById.append(R.id.browser_btn_category_news, Category.NEWS);
        categoryById.append(R.id.browser_btn_category_auction, Category.AUCTION);
        categoryById.append(R.id.browser_btn_category_activity, Category.ACTIVITY);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        radioGroup = findViewById(R.id.browser_category_list);
        radioGroup.setOnCheckedChangeListener(this);
        // Runs once: the first global layout, when widths are known, centers the checked button,
        // then the listener removes itself.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollToCenter(findViewById(radioGroup.getCheckedRadioButtonId()));
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        checkedCategory = getCheckedCategory();
    }

    public void applyTheme() {
        radioGroup.setBackgroundResource(R.drawable.browser_category_background);
        int count = radioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = radioGroup.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(ContextCompat.getColor(getContext(), R.color.browser_tint_normal));
            }
            child.setBackgroundResource(R.drawable.browser_category_item_background);
        }
    }

    private void scrollToCenter(View view) {
        final int screenWidth = DisplayUtils.getScreenWidth();
        final int viewWidth = view.getWidth();
        // Puts the button's center at the screen's center. Example: offset 300, screen 1080,
        // button 120 gives 300 - 540 + 60 = -180, which HorizontalScrollView clamps to 0.
        smoothScrollTo(getCategoryOffset() - screenWidth / 2 + viewWidth / 2, 0);
    }

    private int getCategoryOffset() {
        // Sums the widths of the buttons before the checked one, giving the checked button's left
        // edge within the group.
        RadioGroup group = (RadioGroup) this.getChildAt(0);
        int offset = 0;
        for (int i = 0, max = group.getChildCount(); i < max; i++) {
            View child = group.getChildAt(i);
            if (group.getCheckedRadioButtonId() == child.getId()) {
                break;
            }
            offset += child.getWidth();
        }
        return offset;
    }

    public void setOnCategoryCheckedListener(CategoryListener listener) {
        this.listener = listener;
    }

    public void setCheckedCategory(Category category) {
        // Ignores UNKNOWN and the already checked category, so no redundant change notification is
        // sent.
        if (category == Category.UNKNOWN) return;
        if (getCheckedCategory() == category) return;

        checkedCategory = category;
        // Reverse lookup from category to button id; check() then fires onCheckedChanged.
        radioGroup.check(categoryById.keyAt(categoryById.indexOfValue(category)));
    }

    public Category getCheckedCategory() {
        int checkedId = radioGroup.getCheckedRadioButtonId();
        // No checked button (id -1) or an unmapped id yields UNKNOWN.
        return categoryById.get(checkedId, Category.UNKNOWN);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Scrolls even without a listener; checkedCategory is updated only when a listener is set.
        scrollToCenter(findViewById(checkedId));
        if (listener == null) return;

        Category category = categoryById.get(checkedId, Category.UNKNOWN);
        listener.onCategoryChanged(category, checkedCategory);

        this.checkedCategory = category;
    }

    public interface CategoryListener {
        void onCategoryChanged(Category current, Category previous);
    }
}
