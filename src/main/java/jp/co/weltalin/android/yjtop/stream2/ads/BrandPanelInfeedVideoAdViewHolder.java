/*
 * Wraps a wide auto-play video ad row so the brand panel can show its in-feed video ad, taking
 * that row's item view as its own. Each call goes straight to the inner row: setPlayer gives it
 * the video manager, bind passes the ad's data with the shared visited list and the tps key, and
 * setPlayerListener ties player events to the row's adapter position.
 */
package jp.co.weltalin.android.yjtop.stream2.ads;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.weltalin.android.yjtop.common.ui.VisitedList;
import jp.co.weltalin.android.yjtop.domain.model.AdData;
import jp.co.weltalin.android.yjtop.stream2.video.AutoPlayVideoYdnViewHolder;
import jp.co.weltalin.android.yjtop.video.VideoCallbacks;
import jp.co.weltalin.android.yjtop.video.VideoManager;

/** The brand panel's in-feed video ad row: the stream's wide video ad row playing the panel's video. */
public class BrandPanelInfeedVideoAdViewHolder extends RecyclerView.ViewHolder {

    private final AutoPlayVideoYdnViewHolder row;

    /**
     * Private, so create is the only way in, and the item view always comes from the inner row.
     */
    private BrandPanelInfeedVideoAdViewHolder(AutoPlayVideoYdnViewHolder row) {
        super(row.itemView);
        this.row = row;
    }

    public static BrandPanelInfeedVideoAdViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new BrandPanelInfeedVideoAdViewHolder(AutoPlayVideoYdnViewHolder.create(inflater, parent, AutoPlayVideoYdnViewHolder.LayoutType.WIDE));
    }

    public void setPlayer(VideoManager player) {
        row.setPlayer(player);
    }

    public void bind(AdData adData, String tpsKey) {
        row.bind(adData.getData(), null, VisitedList.getInstance(), tpsKey, false, false, false);
    }

    public void setPlayerListener(VideoCallbacks.Listener listener, int position) {
        row.setPlayerListener(listener, position);
    }

    /**
     * The bottom border shows only when no middle digest follows this row.
     */
    public void setNextMiddleDigest(boolean nextMiddleDigest) {
        row.setBottomBorderVisible(!nextMiddleDigest);
    }
}
