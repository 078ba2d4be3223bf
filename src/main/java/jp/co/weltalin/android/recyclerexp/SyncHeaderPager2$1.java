package jp.co.weltalin.android.recyclerexp;

/* synthetic */ class SyncHeaderPager2$1 {
}
