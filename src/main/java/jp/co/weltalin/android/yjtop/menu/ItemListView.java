/*
 * A RecyclerView preset as a vertical linear list that accepts only an ItemAdapter.
 */
package jp.co.weltalin.android.yjtop.menu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ItemListView extends RecyclerView {
    public ItemListView(Context context) {
        super(context);
        initLayout(context);
    }

    public ItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public ItemListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    /**
     * Every constructor runs this, so the list has a layout manager however it is created;
     * setHasFixedSize lets RecyclerView skip re-measuring itself when the adapter's contents
     * change.
     */
    private void initLayout(Context context) {
        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // A null adapter also fails this test and throws, so the adapter cannot be cleared through
        // this method.
        if (!(adapter instanceof ItemAdapter)) {
            throw new IllegalStateException("'adapter' must be an instance of ItemAdapter");
        }

        super.setAdapter(adapter);
    }
}
