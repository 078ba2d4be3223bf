/*
 * Builds and posts push and calendar notifications and creates the channels they use. For pushes,
 * showWithImages fetches both image URLs together on the io scheduler, gets the results back on
 * the main thread, and lets showNotification build the notification with whatever bitmaps arrived.
 * Push and calendar notifications alike finish in postNotification. It sets the shared priority,
 * color and sound, replaces any notification with the same ID, and schedules HiddenService to
 * cancel it twelve hours later. init creates the channels listed by NotificationChannelType and
 * first deletes the legacy channel IDs.
 */
package jp.co.weltalin.android.yjtop.push;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Date;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.YjTopAlarmManager;
import jp.co.weltalin.android.yjtop.common.ui.VisitedList;
import jp.co.weltalin.android.yjtop.domain.model.CalendarReminder;
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType;
import jp.co.weltalin.android.yjtop.domain.push.PushMessage;
import jp.co.weltalin.android.yjtop.domain.repository.mapper.BundleToPushMessageMapper;
import jp.co.weltalin.android.yjtop.pushlist.calendar.CalendarNotification;
import jp.co.weltalin.android.yjtop.setting.notification.NotificationPreferences;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

/**
 * プッシュ通知・カレンダー通知を表示する helper。
 */
public class NotificationHelper {

    /**
     * 削除対象の古い NotificationChannel の ID。
     */
    private static final String[] LEGACY_CHANNEL_IDS = new String[] {
            "CHANNEL_GENERAL",
            "channel_400",
            "channel_550",
    };

    /**
     * 通知の優先度。
     */
    public enum Priority {
        DEFAULT,
        MAX
        ;

        /**
         * MAX maps to PRIORITY_MAX and DEFAULT to PRIORITY_DEFAULT; postNotification applies the
         * result to every builder.
         */
        public int getSystemPriority() {
            return this == MAX ? NotificationCompat.PRIORITY_MAX : NotificationCompat.PRIORITY_DEFAULT;
        }
    }

    /**
     * loadImages calls this on the main thread. A parameter is null when its URL was empty, its
     * load failed, or Picasso returned nothing.
     */
    public interface ImageLoadCallback {

        /**
         * 画像の読み込み完了。
         *
         * @param imageUrl 読み込んだ画像
         * @param bigImageUrl 読み込んだ拡大画像
         */
        void onImagesLoaded(@Nullable Bitmap imageUrl, @Nullable Bitmap bigImageUrl);
    }

    /**
     * 通知を削除するサービス。
     */
    public static class HiddenService extends IntentService {

        public HiddenService() {
            // The simple class name becomes the name of the IntentService worker thread.
            super(HiddenService.class.getSimpleName());
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            // The IntentService contract allows a null intent here, and then nothing is cancelled.
            if (intent == null) {
                return;
            }

            // A missing extra reads as 0, which cancels notification ID 0.
            int notificationId = intent.getIntExtra("extra_notification_id", 0);
            NotificationManagerCompat managerCompat = NotificationManagerCompat.from(this);
            managerCompat.cancel(notificationId);
        }
    }

    /**
     * プッシュ通知を表示。
     *
     * @param context コンテキスト
     * @param notificationId 通知ID
     * @param pushMessage プッシュ通知の表示内容
     * @param priority 優先度
     * @param imageUrl 画像
     * @param bigImageUrl 拡大画像
     */
    static void showNotification(@NonNull Context context, final int notificationId, @NonNull PushMessage pushMessage, @NonNull Priority priority, @Nullable Bitmap imageUrl, @Nullable Bitmap bigImageUrl) {
        // Without a content intent nothing is posted at all.
        PendingIntent pendingIntent = createPendingIntent(context, notificationId, pushMessage, "notification");
        if (pendingIntent == null) {
            return;
        }

        // The channel comes from the message type, so different push types can land in channels
        // with different importance.
        NotificationChannelType channelType = NotificationChannelType.create(pushMessage.type);
        // The title falls back to the app name when the message has none. The timestamp is the
        // posting time, whereas the calendar notifications use the event's own time.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelType.getId())
                .setTicker(pushMessage.message)
                .setSmallIcon(R.drawable.ic_notification_sub)
                .setContentTitle(pushMessage.title != null ? pushMessage.title : context.getString(R.string.app_name))
                .setContentText(pushMessage.message)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        if (imageUrl != null) {
            builder.setLargeIcon(imageUrl);
        }
        // When a big picture loaded, the expanded view shows it with the message as summary, and
        // the large icon is cleared there so only the picture appears. Otherwise the message is
        // shown as expandable big text.
        if (bigImageUrl != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigImageUrl).setSummaryText(pushMessage.message).bigLargeIcon((Bitmap) null));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(pushMessage.message));
        }

        postNotification(context, builder, notificationId, priority);
    }

    /**
     * 一定時間後に通知を削除するよう予約する。
     *
     * @param context コンテキスト
     * @param notificationId 通知ID
     */
    private static void scheduleRetry(@NonNull Context context, final int notificationId) {
        // Schedules HiddenService to cancel this notification twelve hours from now; without a
        // PendingIntent nothing is scheduled.
        PendingIntent pendingIntent = createHiddenServiceIntent(context, notificationId);
        if (pendingIntent == null) {
            return;
        }

        // 半日後にServiceを起動。
        long time = System.currentTimeMillis() + (DateUtils.HOUR_IN_MILLIS * 12);
        YjTopAlarmManager manager = new YjTopAlarmManager(context);
        // The earlier alarm for the same PendingIntent is cancelled first, so reposting an ID
        // restarts its twelve-hour clock.
        manager.cancel(pendingIntent);
        // RTC uses wall-clock time, which matches the System.currentTimeMillis base above.
        manager.set(AlarmManager.RTC, time, pendingIntent);
    }

    private static void recordOpen(String url) {
        // Null or empty targets are not added to the visited list.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        VisitedList.getInstance().add(VisitedList.toKey(url));
    }

    private static String buildReminderText(@NonNull Context context, @NonNull CalendarReminder reminder) {
        Date startTime = reminder.getStartTime();
        String summary = reminder.getSummary();

        // An all-day event gets the all-day date format and a timed event the time format. In both
        // cases the summary follows, formatted through calendar_summary_prefix.
        if (reminder.isAllDay()) {
            return DateFormat.format(context.getString(R.string.calendar_allday_time_format), startTime)
                    + context.getString(R.string.calendar_summary_prefix, summary);
        }
        return DateFormat.format(context.getString(R.string.calendar_time_format), startTime)
                + context.getString(R.string.calendar_summary_prefix, summary);
    }

    private static PendingIntent createReminderIntent(@NonNull Context context, @NonNull CalendarReminder reminder, final int notificationId) {
        return new CalendarNotification(context, DomainRegistry.getInstance()).createReminderContentIntent(reminder, notificationId);
    }

    private static PendingIntent createCalendarIntent(@NonNull Context context, final int notificationId, @NonNull String url, @NonNull Date date) {
        return new CalendarNotification(context, DomainRegistry.getInstance()).createSummaryContentIntent(notificationId, url, date);
    }

    private static android.app.NotificationChannel createChannel(NotificationChannelType type) {
        // The channel's ID, title, importance and description come from the type. Lights,
        // vibration, badge and public lock-screen visibility are the same for every channel.
        android.app.NotificationChannel channel = new android.app.NotificationChannel(type.getId(), type.getTitle(), type.getImportance());
        channel.setDescription(type.getDesc());
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLightColor(Color.GREEN);
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        return channel;
    }

    private static void createChannels(@NonNull Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        // Each legacy ID is deleted only if a channel with it still exists on the device.
        for (String channelId : LEGACY_CHANNEL_IDS) {
            if (manager.getNotificationChannel(channelId) != null) {
                // 過去のバージョンで生成されて削除されてない可能性のあるチャンネル。
                manager.deleteNotificationChannel(channelId);
            }
        }

        NotificationChannelType[] types = NotificationChannelType.values();
        // createNotificationChannel on an existing ID does not reset the user's settings, so
        // calling init again is harmless.
        for (NotificationChannelType type : types) {
            android.app.NotificationChannel channel = createChannel(type);
            manager.createNotificationChannel(channel);
        }
    }

    private static String buildCalendarText(@NonNull Context context, int count, @NonNull String eventName) {
        // Exactly one event uses calendar_notice_text. Any other count uses the event variant;
        // showCountReminder never passes zero or less.
        if (count == 1) {
            return context.getString(R.string.calendar_notice_text, eventName);
        }
        return context.getString(R.string.calendar_notice_text_event, eventName);
    }

    private static String buildCountText(@NonNull Context context, int count, boolean isToday) {
        // The count goes in as a plain decimal string, for example 3 becomes "3" in the today or
        // tomorrow title.
        String formatted = String.valueOf(count);
        if (isToday) {
            return context.getString(R.string.calendar_today_event_title, formatted);
        }
        return context.getString(R.string.calendar_tomorrow_event_title, formatted);
    }

    private static PendingIntent createHiddenServiceIntent(@NonNull Context context, final int notificationId) {
        Intent intent = new Intent(context, HiddenService.class);
        intent.putExtra("extra_notification_id", notificationId);

        // The request code is the notification ID, so each ID gets its own PendingIntent.
        // UPDATE_CURRENT refreshes the extra, ONE_SHOT lets it fire once, and IMMUTABLE stops the
        // receiving side from altering it.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getService(context, notificationId, intent, flags);
    }

    /**
     * 通知設定画面を開くIntent。
     *
     * @param context コンテキスト
     * @param isOreoOrLatter falseの場合は新しいタスクで開く
     * @return 設定画面を開くIntent
     */
    @NonNull
    public static Intent getNotificationSettingsIntent(@NonNull Context context, boolean isOreoOrLatter) {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        settingsIntent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // When false, the settings screen opens in a new task and stays out of recents.
        if (!isOreoOrLatter) {
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        return settingsIntent;
    }

    @VisibleForTesting
    static PendingIntent createPendingIntent(@NonNull Context context, final int notificationId, @NonNull PushMessage pushMessage, @NonNull String from) {
        return PendingIntentFactory.create(context, notificationId, pushMessage, from);
    }

    @SuppressLint("CheckResult")
    @VisibleForTesting
    static void loadImages(@NonNull PushMessage pushMessage, ImageLoadCallback callback) {
        // zip waits for both loads. Each Single turns errors into a plain Object, so one failed
        // image never cancels the other.
        Single.zip(
                    loadImage(pushMessage.imageUrl),
                    loadImage(pushMessage.bigImageUrl),
                    Pair::create)
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .subscribe((pair) -> {
                // A plain Object fails the instanceof test and becomes null, so the callback sees
                // only real bitmaps or null.
                Bitmap imageUrl = pair.first instanceof Bitmap ? (Bitmap) pair.first : null;
                Bitmap bigImageUrl = pair.second instanceof Bitmap ? (Bitmap) pair.second : null;
                callback.onImagesLoaded(imageUrl, bigImageUrl);
            });
    }

    public static void init(@NonNull Context context) {
        createChannels(context);
    }

    /**
     * Notification Channel がブロックされていないかどうか。
     *
     * @param context コンテキスト
     * @param type 調べたい Notification Channel のタイプ
     * @return trueならブロックされていない
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean isChannelEnabled(@NonNull Context context, NotificationChannelType type) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return false;
        }
        android.app.NotificationChannel channel = manager.getNotificationChannel(type.getId());
        return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * 全体として通知がブロックされていないかどうか。
     *
     * @param context コンテキスト
     * @return trueならブロックされていない
     */
    public static boolean areNotificationsEnabled(@NonNull Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private static Single<Object> loadImage(String url) {
        // Any error, including an IOException thrown by loadBitmap, is replaced by a plain Object
        // so zip always receives a value.
        return Single.create((emitter) -> loadBitmap(url, emitter))
                .onErrorReturnItem(new Object());
    }

    private static void loadBitmap(String url, SingleEmitter<Object> emitter) throws IOException {
        // A null or empty URL succeeds at once with a plain Object, and no request is made.
        if (TextUtils.isEmpty(url)) {
            emitter.onSuccess(new Object());
            return;
        }
        // Picasso's synchronous get runs here on the io scheduler chosen in loadImages, since it
        // cannot run on the main thread.
        Object bitmap = Picasso.get().load(url).get();
        emitter.onSuccess(bitmap != null ? bitmap : new Object());
    }

    private static void showNotificationWithImages(Context context, int notificationId, PushMessage pushMessage, Priority priority, Bitmap bigIcon, Bitmap bigPicture) {
        showNotification(context, notificationId, pushMessage, priority, bigIcon, bigPicture);
    }

    @VisibleForTesting
    static void postNotification(@NonNull Context context, @NonNull NotificationCompat.Builder builder, final int notificationId, @NonNull Priority priority) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the system service nothing is posted and no removal is scheduled.
        if (manager == null) {
            return;
        }

        builder.setPriority(priority.getSystemPriority())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColor(ContextCompat.getColor(context, R.color.push_accent));

        // A sound is set only when the notification preference is enabled.
        if (NotificationPreferences.isEnabled(context)) {
            builder.setSound(NotificationPreferences.SOUND_URI);
        }

        // Any notification already showing this ID is cancelled before the new one is posted in
        // its place.
        manager.cancel(notificationId);
        manager.notify(notificationId, builder.build());
        // Every notification posted here, calendar ones included, is cancelled twelve hours later.
        scheduleRetry(context, notificationId);
    }

    /**
     * カレンダーのプッシュ通知を表示する。
     *
     * @param context コンテキスト
     * @param notificationId 通知ID
     * @param reminder リマインダーの表示内容
     */
    public static void showReminder(@NonNull Context context, int notificationId, @NonNull CalendarReminder reminder) {
        PendingIntent pendingIntent = createReminderIntent(context, reminder, notificationId);
        // A null content intent means nothing is posted.
        if (pendingIntent == null) {
            return;
        }

        // Calendar reminders and count notices always use the PERSONAL channel, whatever the push
        // types map to.
        NotificationChannelType channelType = NotificationChannelType.PERSONAL;
        // The time shown is the reminder's notification time, not when it was posted.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelType.getId())
                .setTicker(reminder.getSummary())
                .setSmallIcon(R.drawable.ic_notification_sub)
                .setContentTitle(reminder.getSummary())
                .setContentText(buildReminderText(context, reminder))
                .setContentIntent(pendingIntent)
                .setWhen(reminder.notificationTime().getTime())
                .setAutoCancel(true);

        postNotification(context, builder, notificationId, Priority.DEFAULT);
    }

    /**
     * カレンダーの件数通知を表示する。
     *
     * @param context コンテキスト
     * @param noticeId 通知ID
     * @param url 通知タップ時のURL
     * @param eventName イベント名
     * @param count 該当日のイベント件数
     * @param date 該当日
     * @param isToday 今日の通知か
     */
    public static void showCountReminder(@NonNull Context context, int noticeId, @NonNull String url, @NonNull String eventName, final int count, @NonNull Date date, boolean isToday) {
        // A count of zero or less posts nothing.
        if (count <= 0) {
            return;
        }

        // noticeId serves both as the PendingIntent request code and as the notification ID.
        PendingIntent pendingIntent = createCalendarIntent(context, noticeId, url, date);
        if (pendingIntent == null) {
            return;
        }

        String title = buildCountText(context, count, isToday);
        int notificationId = noticeId;
        NotificationChannelType channelType = NotificationChannelType.PERSONAL;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelType.getId())
                .setTicker(title)
                .setSmallIcon(R.drawable.ic_notification_sub)
                .setContentTitle(title)
                .setContentText(buildCalendarText(context, count, eventName))
                .setContentIntent(pendingIntent)
                .setWhen(date.getTime())
                .setAutoCancel(true);

        postNotification(context, builder, notificationId, Priority.DEFAULT);
    }

    public static void handlePushIntent(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("pushMessageBundle");
        // An intent without the message bundle is ignored.
        if (bundle == null) {
            return;
        }

        PushMessage pushMessage = new BundleToPushMessageMapper().map(bundle);

        // For topic messages the topics ID is recorded as visited, otherwise the URL; empty values
        // are skipped inside recordOpen.
        recordOpen(pushMessage.openTarget == PushMessage.OpenTarget.SHANNON_TOPICS ? pushMessage.topicsId : pushMessage.url);

        // origin may be absent, in which case null is passed on.
        String origin = intent.getStringExtra("origin");
        ApiRepository.handlePushMessage(context, pushMessage, origin);
    }

    static void showWithImages(Context context, final int notificationId, @NonNull PushMessage pushMessage, @NonNull Priority priority) {
        // Returns at once. The notification is posted later on the main thread, after both image
        // loads have finished or failed.
        loadImages(pushMessage, (imageUrl, bigImageUrl) -> {
            showNotificationWithImages(context, notificationId, pushMessage, priority, imageUrl, bigImageUrl);
        });
    }
}
