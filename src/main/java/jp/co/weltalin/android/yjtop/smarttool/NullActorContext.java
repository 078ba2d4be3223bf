package jp.co.weltalin.android.yjtop.smarttool;

import java.util.Collections;

/** The beacons of a paused screen: nothing is sent. */
public class NullActorContext extends YaActorContext {

    public NullActorContext() {
        super(null, Collections.<String, String>emptyMap());
    }
}
