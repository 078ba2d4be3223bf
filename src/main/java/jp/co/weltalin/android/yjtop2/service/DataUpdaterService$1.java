package jp.co.weltalin.android.yjtop2.service;

final class DataUpdaterService$1 implements Runnable {

    DataUpdaterService$1() {}

    /**
     * Calls enqueue in this order. startCurrentContent and startOtherContent together enqueue the
     * service content job once for the stored section id.
     */
    public void run() {
        DataUpdaterService.startMediafeed(); // 主要メディアの取得
        DataUpdaterService.startTopappNotice(); // お知らせの取得
        DataUpdaterService.startCurrentContent(); // 現状のコンテンツの取得
        DataUpdaterService.startUpsMail(); // ナビゲーションメニュー表示用
        DataUpdaterService.startWeather(); // 天気
        DataUpdaterService.startFortune(); // 今日の運勢
        DataUpdaterService.startQuriosity(false); // キュリオシティ
        DataUpdaterService.startOtherContent(); // その他のコンテンツ
        DataUpdaterService.startPoint(); // ポンタ
        DataUpdaterService.startPickUpRanking(); // ピックアップランキング
        DataUpdaterService.startTopLink(); // トップリンク
        DataUpdaterService.startVideoTopics(); // ビデオトピックス
        DataUpdaterService.startFinance(); // 経済・マーケット情報
        DataUpdaterService.startPhotoNews(); // フォト・ニュース
    }
}
