package jp.co.weltalin.android.yssens.yssenslocation;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.location.LocationResult;

import jp.co.weltalin.android.yssens.YSmartSensor;

/**
 * 位置情報通知を処理する非同期サービス.
 */
public class YSSensLocationIntentService extends IntentService {

	/**
	 * コンストラクタ.
	 */
	public YSSensLocationIntentService() {
		super("YSSensLocationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
			// The finally always releases the wake lock taken by startWakefulService, even on
			// early returns or exceptions.
			try{
	        	if(intent == null) return;
	        	if(!intent.getAction().equals("jp.co.weltalin.android.yssens.yssenslocation.ACTION_LOCATION_UPDATE")) return;

				if (!LocationResult.hasResult(intent)) return;

				// Processing needs a started sensor, a non-empty space ID and a logged-in user.
				if(YSmartSensor.getInstance().isStarted() && YSmartSensor.getInstance().getAppSpaceId() != null && !YSmartSensor.getInstance().getAppSpaceId().equals("") && YSmartSensor.getInstance().isLogin()){
					Context context = getApplicationContext();
					ConnectionChecker cc = new ConnectionChecker(context);
					boolean isConnected = cc.isConnected();
					LocationSender ls = new LocationSender();
					LocationResult locationResult = LocationResult.extractResult(intent);
					// Offline, the location is not sent but is still logged.
					if (isConnected) {
						ls.send(locationResult);
					}
					YSSensLog.log(locationResult.getLastLocation());
				}else{
					YSSensLog.log("位置情報の通知は受け取りましたが処理は中断されました。");
					YSSensLog.log("以下を確認してください。");
					YSSensLog.log("    スマートセンサーがスタートしていること");
					YSSensLog.log("    トップ階層のSpaceIDがオプションで指定されていること");
					YSSensLog.log("    ユーザがログイン状態であること");
				}
			}catch (Throwable t){
				return;
			}finally{
				WakefulBroadcastReceiver.completeWakefulIntent(intent);
			}
	}
}
