/*
 * Converts network MyspotResponse objects into Myspot model objects, one per element and in the
 * same order, copying lat, lon and threshold. The output list is presized to the input's size, so
 * an empty input gives an empty list.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.haas.storevisit.predict.logging.data.network.MyspotResponse;
import jp.co.weltalin.android.haas.storevisit.predict.logging.model.Myspot;

import kotlin.collections.CollectionsKt;

public final class MyspotRepositoryKt {
    static final List<Myspot> toLocalData(List<MyspotResponse> myspots) {
        ArrayList<Myspot> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(myspots, 10));
        Iterator<MyspotResponse> iterator = myspots.iterator();

        while (iterator.hasNext()) {
            MyspotResponse response = iterator.next();
            // The constructor takes lat, lon and threshold in that order; swapping them would
            // compile silently if their types match.
            destination.add(new Myspot(response.getLat(), response.getLon(), response.getThreshold()));
        }

        return destination;
    }
}
