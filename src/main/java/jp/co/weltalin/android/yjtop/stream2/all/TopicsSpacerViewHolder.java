package jp.co.weltalin.android.yjtop.stream2.all;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** The empty half row that evens out the topics headlines on two columns after a wide first one. */
public class TopicsSpacerViewHolder extends RecyclerView.ViewHolder {

    private TopicsSpacerViewHolder(View view) {
        super(view);
    }

    public static TopicsSpacerViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return new TopicsSpacerViewHolder(view);
    }
}
