/*
 * Push break-point handler that turns timeouts and break points from the push framework into
 * beacons. Each callback obtains a PushBeacon from getBeaconInfo, sets its breakPoint label and
 * hands it to PushIntentService.sendBeacon. setupBeaconParams fills in the user and device ids,
 * and createBeaconer initializes analytics before building the beaconer.
 */
package jp.co.weltalin.android.yjtop.push;

import android.content.Context;

import jp.co.weltalin.android.yssens.YSSensBeaconer;

import common.AnalyticsInitializer;
import common.BeaconParams;
import common.BreakPointType;
import common.DeviceIdUtil;
import common.PushBeacon;
import common.PushBreakPointHandler;
import common.PushIntentService;
import common.UserIdProvider;

public class BreakPointPush extends PushBreakPointHandler {

    private static BreakPointPush instance;

    /**
     * Lazily creates one shared instance; the method is synchronized so concurrent first calls
     * cannot create two.
     */
    public synchronized static BreakPointPush getInstance() {
        if (instance==null){
            instance = new BreakPointPush();
        }
        return instance;
    }

    @Override
    protected void onPushOff() {
        // 何もしない
    }

    @Override
    protected void onTimeout(Context context, String breakPoint) {
        PushBeacon returnValue = getBeaconInfo(context,  PushBeacon.class);
        // No beacon is sent when getBeaconInfo gives nothing.
        if(returnValue != null){
            returnValue.breakPoint = "timeout";
            PushIntentService.sendBeacon(context,returnValue);
        }
    }

    @Override
    protected void onBreakPoint(Context context, String breakPoint, BreakPointType type) {
        PushBeacon beaconLrec = getBeaconInfo(context, PushBeacon.class);
        if (beaconLrec == null) {
            return;
        }
        // Types are compared by their values. Any other type keeps whatever breakPoint the beacon
        // already carried, and the beacon is still sent.
        if (BreakPointType.GoldenBreakPoint.getValue().equals(type.getValue())) {
            beaconLrec.breakPoint = "gld_bp";
        } else if (BreakPointType.Timeout.getValue().equals(type.getValue())) {
            beaconLrec.breakPoint = "timeout";
        }
        PushIntentService.sendBeacon(context, beaconLrec);
    }

    @Override
    protected BeaconParams setupBeaconParams(Context context, BeaconParams beaconInfo) {
        beaconInfo.userId = new UserIdProvider(context).getUserId();
        beaconInfo.deviceId = DeviceIdUtil.getDeviceId(context);
        return beaconInfo;
    }

    @Override
    protected YSSensBeaconer createBeaconer(Context context) {
        // Analytics is initialized before the beaconer is constructed.
        AnalyticsInitializer.initialize(context);
        return new YSSensBeaconer(context, "", "YOUR_SPACE_ID");
    }
}
