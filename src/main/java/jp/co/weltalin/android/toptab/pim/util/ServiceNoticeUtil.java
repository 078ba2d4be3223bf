/*
 * Builds NoticeItems for the service notice area from provider lists. The shopping item uses the
 * event running at a given date that ends soonest; the auction item uses the target with the most
 * recent lastEventTime. Each builder returns null when nothing qualifies.
 */
package jp.co.weltalin.android.toptab.pim.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.weltalin.android.toptab.home.model.AuctionsTarget;
import jp.co.weltalin.android.toptab.home.model.ShoppingEvent;
import jp.co.weltalin.android.toptab.home.provider.AuctionsProvider;
import jp.co.weltalin.android.toptab.home.provider.ShoppingProvider;
import jp.co.weltalin.android.toptab.pim.ui.ServiceNoticeView.NoticeItem;

/**
 * サービスお知らせ領域で使用するデータのインスタンス生成を補助するクラス
 */
public class ServiceNoticeUtil {

	private static final String TAG = ServiceNoticeUtil.class.getSimpleName();

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");;

	/**
	 * shoppingAPIから取得した通知リストを受け取り、直近のイベントがあるかを調べる
	 * @param date 基準とする日時
	 */
	public static NoticeItem createShoppingNoticeItem(Date date) {

		List<ShoppingEvent> items = ShoppingProvider.getShoppingEvents();
		ShoppingEvent result = searchNearestEvent(items, date);

		// No event runs at the given date, or the list or date was missing.
		if (result == null) {
			return null;
		}

		NoticeItem shoppingItem = new NoticeItem();
		shoppingItem.service = "shopping";
		shoppingItem.title = result.eventTitle;
		shoppingItem.url = result.url;

		return shoppingItem;
	}

	public static ShoppingEvent searchNearestEvent(List<ShoppingEvent> items, Date baseDate) {

		ShoppingEvent result = null;
		Date min = null;

		if (items != null && items.size() != 0 && baseDate != null) {

			// Z parses numeric offsets such as +0900; a term string in another form throws
			// ParseException and that event is skipped by the catch below.
			SimpleDateFormat until = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
			until.setTimeZone(UTC);

			for(ShoppingEvent e: items){
				try {
					Date start = until.parse(e.eventTermStart);
					Date end = until.parse(e.eventTermEnd);

					// Both bounds are strict, so a date equal to start or end does not count.
					// Among running events the earliest end wins, and ties keep the earlier one:
					// events ending 10:00 and 12:00, both running at 09:00, give the 10:00 one.
					if (baseDate.after(start) &&
							baseDate.before(end) &&
							(min == null || min.after(end))) {

						result = e;
						min = end;
					}
				} catch (ParseException ex) {
				}
			}
		}
		return result;
	}

	/**
	 * オークションの通知リストを受け取り、直近のイベントがあるかを調べる
	 */
	public static NoticeItem createAuctionNoticeItem() {

		List<AuctionsTarget> items = AuctionsProvider.getAuctionTargets();
		AuctionsTarget latest = searchLatestTarget(items);
		if (latest == null) {
			return null;
		}

		NoticeItem result = new NoticeItem();
		result.service = "auctions";
		// With two or more events the count goes between note and name: note "X", count 3, name
		// "Y" gives "X[3件]:Y"; otherwise "X:Y".
		if (latest.eventCount >= 2) {
			result.title = String.format("%s[%d件]:%s", latest.lastEventNote, latest.eventCount, latest.targetName);
		} else {
			result.title = String.format("%s:%s", latest.lastEventNote, latest.targetName);
		}

		result.url = "http://user.auctions.weltalin.co.jp/jp/show/myaucinfo";
		return result;
	}

	public static AuctionsTarget searchLatestTarget(List<AuctionsTarget> items) {
		AuctionsTarget result = null;

		if (items != null && items.size() != 0) {

			for(AuctionsTarget e: items){

				// Strict before means a later target with an equal time does not replace the
				// current pick, so ties keep the earliest in the list.
				if (result == null || result.lastEventTime.before(e.lastEventTime)) {
					result = e;
				}
			}
		}
		return result;
	}
}
