/*
 * Same leave-and-return tracking as the plain activity base, but for FragmentActivity subclasses.
 * Its static flags are separate fields, so the two bases never share state.
 */
package jp.co.weltalin.android.yjtop.adsdk;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

public abstract class YJAAdSdkFragmentActivity extends FragmentActivity {

    private static final String TAG = YJAAdSdkFragmentActivity.class.getSimpleName();

    //静的なフラグ
    private static boolean sUserLeaveHintFlg = false;
    private static boolean sHomeButtonClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //MAINアクションで起動された場合はsendRdを呼ぶ
        if("android.intent.action.MAIN".equals(getIntent().getAction())) {
            sendRd(this);
        }
        // Cleared after the MAIN check so that a new instance starts with no pending return.
        sUserLeaveHintFlg = false;
        sHomeButtonClicked = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any other state is wiped, so a resume that did not follow both the leave hint and a
        // focus loss cannot later fire sendRd on focus gain.
        if(!sUserLeaveHintFlg || !sHomeButtonClicked) {
            //両方trueでなければ初期化する。
            sUserLeaveHintFlg = false;
            sHomeButtonClicked = false;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        sUserLeaveHintFlg = true;
        super.onUserLeaveHint();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        //userLeaveHintをコールした状態でフォーカスを失った場合
        if(sUserLeaveHintFlg && !hasFocus) {
            //ホームボタンが押された状態にする
            sHomeButtonClicked = true;
        }

        //ホームボタンクリックとフォーカス状態の場合
        if(sHomeButtonClicked && hasFocus) {
            sendRd(this);

            //状態初期化
            sHomeButtonClicked = false;
            sUserLeaveHintFlg = false;
        }
        super.onWindowFocusChanged(hasFocus);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //state初期化
        sUserLeaveHintFlg = false;
        sHomeButtonClicked = false;

    }

    public static void sendRd(final Context context) {
        // 何もしない
    }
}
