/*
 * Switches the personal-info area between a vertical and a horizontal container by moving shared
 * content views between them. The constructor records five content views in a SparseArray keyed by
 * the id of the slot layout that hosts each one. It also wires the mail and weather click handlers
 * onto both containers' slots and applies the layout for the current width. On each width change
 * resizeWidth shows one container and hides the other, moves every mapped view into the matching
 * slot of the visible one, and sets slot widths. At HORIZONTAL_600 the point and map views go to
 * bottom slots instead. The other lifecycle callbacks do nothing.
 */
package jp.co.weltalin.android.toptab.pim.ui;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.toptab.pim.util.PimViewUtil;
import jp.co.weltalin.android.toptab.pim.util.PimViewUtil.WidthType;

public class PimViewController implements ToptabModule {
    private static final String TAG = PimViewController.class.getSimpleName();

    Context mContext;
    ViewGroup mVerticalPimView;
    ViewGroup mHorizontalPimView;

    /**
     * Keys are slot layout ids found in both containers; values are single View instances that are
     * moved rather than duplicated, since a View can have only one parent.
     */
    SparseArray mPimContentMap;

    public PimViewController(Activity pimViewBase) {
        mContext = pimViewBase;
        mVerticalPimView = (ViewGroup) pimViewBase.findViewById(R.id.layout_pim_vertical);
        mHorizontalPimView = (ViewGroup) pimViewBase.findViewById(R.id.layout_pim_horizontal);

        mPimContentMap = new SparseArray();
        // The content views are looked up in the vertical container, so that is where they start
        // before the first resize.
        mPimContentMap.put(R.id.layout_pim_mail, mVerticalPimView.findViewById(R.id.pim_mail));
        mPimContentMap.put(R.id.layout_pim_fortune, mVerticalPimView.findViewById(R.id.pim_fortune));
        mPimContentMap.put(R.id.layout_pim_weather, mVerticalPimView.findViewById(R.id.pim_weather));
        mPimContentMap.put(R.id.layout_pim_point, mVerticalPimView.findViewById(R.id.pim_point));
        mPimContentMap.put(R.id.layout_pim_map, mVerticalPimView.findViewById(R.id.pim_map));

        // OPEN Mail Box
        MailView mailView = (MailView)mVerticalPimView.findViewById(R.id.pim_mail);
        // The same listener object taken from the mail view goes onto the mail slot of both
        // containers, so a tap on either slot behaves the same.
        View.OnClickListener clickListener = mailView.getOnClickListener();
        mVerticalPimView.findViewById(R.id.layout_pim_mail).setOnClickListener(clickListener);
        mHorizontalPimView.findViewById(R.id.layout_pim_mail).setOnClickListener(clickListener);
    
        // OPEN Weather Detail Page
        WeatherView weatherView = (WeatherView)mVerticalPimView.findViewById(R.id.pim_weather);
        View.OnClickListener weatherOnClickListener = weatherView.getOnClickListener();
        mVerticalPimView.findViewById(R.id.layout_pim_weather).setOnClickListener(weatherOnClickListener);
        mHorizontalPimView.findViewById(R.id.layout_pim_weather).setOnClickListener(weatherOnClickListener);

        // The first layout uses a width type computed from the activity; later changes arrive
        // through onWindowWidthChanged.
        resizeWidth(PimViewUtil.calcWidthType(pimViewBase));
    }

    @Override
    public void onResume(boolean animated) {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void bindStoreChange() {

    }

    @Override
    public void unbindStoreChange() {

    }

    @Override
    public void onWindowWidthChanged(int width) {
        // Here the width type comes from the pixel width passed in rather than from the context.
        resizeWidth(PimViewUtil.calcWidthType(width));
    }

    private void resizeWidth(WidthType inType) {
        // Horizontal types get the horizontal container and three slot widths; every other type
        // gets the vertical container and only the mail width.
        if (inType.isHorizontal()) {
            layoutAsHorizontal(inType);
            resizeHorizontalWidth();
        } else {
            layoutAsVertical();
            resizeVertical();
        }
    }

    private void layoutAsHorizontal(WidthType inType) {
        mHorizontalPimView.setVisibility(View.VISIBLE);
        mVerticalPimView.setVisibility(View.GONE);

        // Every mapped view, point and map included, is first moved into the slot with the same
        // id, and the 600 branch may then move those two again.
        int size = mPimContentMap.size();
        for (int i = 0; i < size; i++) {
            moveView(mPimContentMap.keyAt(i), mHorizontalPimView);
        }

        // At HORIZONTAL_600 point and map leave their usual slots for the bottom slots; the
        // indexOfChild check avoids adding a view that is already a child there, which addView
        // would reject.
        if (inType == WidthType.HORIZONTAL_600) {
            // 600
            ViewGroup topLayout = (ViewGroup) mHorizontalPimView.findViewById(R.id.layout_pim_point);
            ViewGroup bottomLayout = (ViewGroup) mHorizontalPimView.findViewById(R.id.layout_pim_bottom_point);
            View pointView = (View) mPimContentMap.get(R.id.layout_pim_point);

            topLayout.removeView(pointView);
            if (bottomLayout.indexOfChild(pointView) < 0) {
                bottomLayout.addView(pointView);
            }

            topLayout = (ViewGroup) mHorizontalPimView.findViewById(R.id.layout_pim_map);
            bottomLayout = (ViewGroup) mHorizontalPimView.findViewById(R.id.layout_pim_bottom_map);
            View mapView = (View) mPimContentMap.get(R.id.layout_pim_map);

            topLayout.removeView(mapView);
            if (bottomLayout.indexOfChild(mapView) < 0) {
                bottomLayout.addView(mapView);
            }

            mHorizontalPimView.findViewById(R.id.layout_weather_bottom_container).setVisibility(View.VISIBLE);
            mHorizontalPimView.findViewById(R.id.layout_point_bottom_container).setVisibility(View.VISIBLE);
            // At 600 the bottom containers are shown and the bottom divider is hidden; the else
            // branch sets the reverse.
            mHorizontalPimView.findViewById(R.id.view_divider_horizontal_bottom).setVisibility(View.GONE);

        } else {
            // 600以外
            mHorizontalPimView.findViewById(R.id.layout_weather_bottom_container).setVisibility(View.GONE);
            mHorizontalPimView.findViewById(R.id.layout_point_bottom_container).setVisibility(View.GONE);
            mHorizontalPimView.findViewById(R.id.view_divider_horizontal_bottom).setVisibility(View.VISIBLE);
        }
    }

    private void layoutAsVertical() {
        mHorizontalPimView.setVisibility(View.GONE);
        mVerticalPimView.setVisibility(View.VISIBLE);

        // Views moved to the bottom slots at 600 come back as well, because moveView detaches each
        // view from whatever parent it currently has.
        int size = mPimContentMap.size();
        for (int i = 0; i < size; i++) {
            moveView(mPimContentMap.keyAt(i), mVerticalPimView);
        }
    }

    private void resizeVertical() {
        // In vertical mode only the mail slot width is set; the other slots keep the sizes from
        // their layout.
        int mailWidth = PimViewUtil.getMailWidth(mContext);

        View mailView = mVerticalPimView.findViewById(R.id.layout_pim_mail);
        ViewGroup.LayoutParams layoutParams = mailView.getLayoutParams();
        layoutParams.width = mailWidth;
        mailView.setLayoutParams(layoutParams);
    }

    private void resizeHorizontalWidth() {
        int mailWidth = PimViewUtil.getMailWidth(mContext);
        int fortuneWidth = PimViewUtil.getFortuneWidth(mContext);
        int weatherWidth = PimViewUtil.getWeatherWidth(mContext);

        // setLayoutParams is called after each width change so that the view requests a new
        // layout.
        View mailView = mHorizontalPimView.findViewById(R.id.layout_pim_mail);
        ViewGroup.LayoutParams layoutParams = mailView.getLayoutParams();
        layoutParams.width = mailWidth;
        mailView.setLayoutParams(layoutParams);

        View fortuneView = mHorizontalPimView.findViewById(R.id.layout_pim_fortune);
        layoutParams = fortuneView.getLayoutParams();
        layoutParams.width = fortuneWidth;
        fortuneView.setLayoutParams(layoutParams);

        View weatherView = mHorizontalPimView.findViewById(R.id.layout_pim_weather);
        layoutParams = weatherView.getLayoutParams();
        layoutParams.width = weatherWidth;
        weatherView.setLayoutParams(layoutParams);
    }

    private void moveView(int viewId, ViewGroup moveViewGroup) {

        // The target slot is found inside the given container; if the view already sits in that
        // slot, it is removed and added back to the same parent.
        ViewGroup newParent = (ViewGroup) moveViewGroup.findViewById(viewId);
        View view = (View) mPimContentMap.get(viewId);
        ViewGroup oldParent = (ViewGroup) view.getParent();
        // A view with no parent is skipped and stays detached.
        if (oldParent == null) {
            return;
        }

        oldParent.removeView(view);
        newParent.addView(view);
    }
}
