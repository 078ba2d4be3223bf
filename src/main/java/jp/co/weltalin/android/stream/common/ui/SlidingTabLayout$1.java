package jp.co.weltalin.android.stream.common.ui;

/* synthetic */ class SlidingTabLayout$1 {
}
