/*
 * Bound service that lets other apps read and write a shared DUID and its timestamp over a binder
 * interface. Both binder methods first run the caller check, which maps the calling uid to a
 * package and asks HSSensUtil whether that package may talk to this app. They then read or write
 * through a new DuidStore built on the application context. Reads fall back to empty values, and
 * writes return false unless they reach DuidStore.save.
 */
package jp.co.weltalin.android.hssens;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * 複数アプリの間でデータを共有する
 */
public class HSSensDataShareService extends Service {
    private final IHSSensDataShareService.Stub binder = new IHSSensDataShareService.Stub() {
        @Override
        public Map<String, String> getDuidParams() {
            return collectDuidParams(getApplicationContext());
        }

        @Override
        public boolean putDuid(final String duid, final long timestamp) {
            return saveDuid(getApplicationContext(), duid, timestamp);
        }
    };

    /**
     * Both keys are always present. An unauthorized caller or an invalid stored DUID gets an empty
     * DUID and timestamp "0", in the same shape as a real result.
     */
    Map<String, String> collectDuidParams(final Context context) {
        final Map<String, String> params = new HashMap<>();

        params.put("yssens_duid", "");
        params.put("yssens_duid_timestamp", String.valueOf(0));

        if (!isCallerAuthorized(context)) {
            return params;
        }

        // HSSensリポジトリからDUIDを取得
        final DuidStore duidHolder = new DuidStore(context);
        final String duid = duidHolder.getDuid();
        final long timestamp = duidHolder.getTimestamp();

        //パラメータにセット
        if (HSSensUtil.isValid(duid)) {
            params.put("yssens_duid", duid);
            params.put("yssens_duid_timestamp", String.valueOf(timestamp));
        }

        return params;
    }

    boolean saveDuid(final Context context, final String duid, final long timestamp) {
        //呼び出し元の権限チェック
        if (!isCallerAuthorized(context)) {
            return false;
        }

        final DuidStore duidHolder = new DuidStore(context);
        //0なら空とみなす
        final long curTs = duidHolder.getTimestamp();
        // A null or empty DUID or a zero timestamp is rejected. When the stored timestamp is 0
        // (treated as empty), any value is saved. Otherwise only an older timestamp replaces it:
        // with 500 stored, 400 is saved, while 500 or 600 returns false.
        if (duid != null && !duid.equals("") && timestamp != 0) {
            //既存のタイムスタンプと同じか大きければ順守する
            if (curTs != 0 && timestamp >= curTs) {
                return false;
            }

            return duidHolder.save(duid, timestamp);
        }

        return false;
    }

    public boolean isCallerAuthorized(final Context context) {
        // Binder.getCallingUid names the process behind the current IPC call; when several
        // packages share that uid, only the first one listed is judged.
        final int callingUid = Binder.getCallingUid();
        final PackageManager packageManager = getPackageManager();
        final String[] callerPackages = packageManager.getPackagesForUid(callingUid);
        if (callerPackages == null || callerPackages.length == 0) {
            return false;
        }

        // 呼び出し元パッケージを検証
        return HSSensUtil.isTrustedCaller(context, callerPackages[0], context.getPackageName());
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
