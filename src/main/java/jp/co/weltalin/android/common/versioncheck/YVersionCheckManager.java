/*
 * Decides which version-update notice, if any, the app should show, using an update.xml file kept
 * in app-private storage. getVersionData reads and parses that file with a pull parser, or reuses
 * the static cache, and picks the VersionInfo block whose minimum OS version and device pattern
 * fit this device. It then filters that block's force, preannounce and notice entries by app
 * version, date window and saved preferences, and returns the entry with the latest start date.
 * The installed app and CM versions are read once in the constructor, and the singleton keeps the
 * first Context it is given. writeUpdateXml replaces the file and clears the announced flag, so
 * notices in the new file can be shown.
 */
package jp.co.weltalin.android.common.versioncheck;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.text.format.Time;
import android.util.TimeFormatException;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.weltalin.android.common.YDistributionUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * バージョンチェックを行うクラス<br/>
 * <p>本クラスはシングルトンです。{@link #getInstance}を利用してください。</p>
 */
class YVersionCheckManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static YVersionCheckManager sInstance;
    /**
     * VersionInfo chosen by the last non-cached getVersionData call; when it is null, a cached
     * request reads the file again.
     */
    private static VersionInfo sCache;
    /**
     * Used both as the distribution key for this device's pattern and as the XML attribute name
     * that is compared against that pattern.
     */
    private static final String DISTRIBUTION_KEY_DEVICE = "targetDevicePattern";
    /**
     * Used both as the distribution key for the store link and as the Action text that is replaced
     * by that link.
     */
    private static final String DISTRIBUTION_KEY_MARKET = "MARKET";

    private Context mContext;
    /**
     * Set by setCurrentVersion; stays null when the package version name is null or splits into
     * other than two parts on '-'.
     */
    private String mCurrentAppVersion;
    private String mCurrentCMVersion;
    /**
     * Defaults to 0, so isPreAnnounced is false unless the saved time lies in the future, and
     * preannounce entries are never held back.
     */
    private long mPreannounceInterval;
    private YVersionCheckPreferences mPref;
    private YDistributionUtils mDist;
    /**
     * Created lazily by parseDate and reused for the fallback date format.
     */
    private SimpleDateFormat mSimpleDateFormat;
    // trueの場合、キャンセルされたバージョンでも通常のお知らせを表示する
    private boolean mIgnoreCanceledVersion;

    private YVersionCheckManager(Context context) {
        mContext = context;
        // Must run after mContext is set, because it reads the package info through it.
        setCurrentVersion();
        mPref = new YVersionCheckPreferences(mContext);
        // A failure here is only printed; mDist is null-checked wherever it is read, and a null
        // value means no device pattern and no market link.
        try {
            mDist = new YDistributionUtils(mContext);
            mDist.updateFromAssetFile();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * シングルトンのインスタンスを取得する
     * @param context コンテキスト
     * @return 自身のインスタンス
     */
    public static YVersionCheckManager getInstance(Context context) {
        // Only the first caller's context is stored; later calls return the same instance whatever
        // context they pass.
        if (sInstance == null) sInstance = new YVersionCheckManager(context);
        return sInstance;
    }

    /**
     * 事前告知のお知らせを再度配信するまでの間隔をミリ秒で指定します。
     * 通常は指定する必要はありません。
     * @param preannounceInterval 前回の事前告知から次の事前告知までの時間(ミリ秒単位)
     */
    public void setPreannounceInterval(long preannounceInterval) {
        // Compared with the time elapsed since the saved preannounce time; for example, 86400000
        // holds preannounce entries back for a day after that time.
        mPreannounceInterval = preannounceInterval;
    }

    /**
     * キャンセルしたバージョンの記録を無視する。<br />
     * trueをセットした場合、ユーザがアップデートをキャンセルしたバージョンに対しても
     * 通常のお知らせをします。
     * ※任意の項目です。指定しない場合はfalseになります。
     * @param ignoreCanceledVersion trueの場合はユーザがアップデートをキャンセルしたバージョンに対してもお知らせをする。
     */
    public void setIgnoreCanceledVersion(boolean ignoreCanceledVersion) {
        mIgnoreCanceledVersion = ignoreCanceledVersion;
    }

    /**
     * バージョンに関連する情報を取得する<br/>
     * 前回取得時のキャッシュを利用するかどうかを指定することができる
     * @param useCache キャッシュを利用する場合はtrue。保存済みのupdate.xmlを読み込む場合はfalse
     * @return バージョンデータ。該当するお知らせがない場合はnullを返す
     */
    public YVersionData getVersionData(boolean useCache) {
        InputStream in = null;
        try {
            // The cache is used only when it is requested and present; otherwise the file is read
            // and a new block is chosen.
            VersionInfo version = (useCache && sCache != null) ? sCache : null;
            if (version == null) {
                in = readUpdateXmlStream(mContext);
                // parse returns null only when the file is missing, so a missing file makes this
                // method return null.
                List<VersionInfo> versions = parse(in);

                if (versions == null) return null;

                // OSバージョンでソートしておく
                Collections.sort(versions, new Comparator<VersionInfo>() {
                    @Override
                    public int compare(VersionInfo lhs, VersionInfo rhs) {
                        if (lhs == null || rhs == null) return 0;
                        // Sorts ascending by minimum OS version, so the reverse scan below meets
                        // the highest requirement first.
                        return compareVersion(lhs.minOSVersion, rhs.minOSVersion);
                    }
                });
                // マッチするデバイスがあるか？
                String device = (mDist != null) ? mDist.getString(DISTRIBUTION_KEY_DEVICE) : null;
                // Scans from the highest minOSVersion down and keeps the first block the device
                // can run: the OS release must be at least minOSVersion, and targetDevice must
                // equal the distribution pattern, with both null also counting as equal. For
                // example, with blocks 2.3, 4.0 and 4.4 on release 4.1, 4.4 is skipped and 4.0 is
                // taken if its device matches. If no block fits, version ends null.
                for (int i = versions.size() - 1; i >= 0; i--) {
                    version = versions.get(i);
                    int compareMinOSVersion = compareVersion(Build.VERSION.RELEASE, version.minOSVersion);
                    if (compareMinOSVersion < 0
                        || (device != null && version.targetDevice != null && !version.targetDevice.equals(device))
                        || (device != null && version.targetDevice == null)
                        || (device == null && version.targetDevice != null)) {
                        version = null;
                        continue;
                    }
                    break;
                }
                // Stored even when null, so a later cached call with no match reads the file
                // again.
                sCache = version;
            }
            if (version == null) return null;

            // 5秒以内の連続アクセスは無視する
            if (isRecentlyAnnounced()) return null;

            List<NotificationInfo> list = new ArrayList<NotificationInfo>();
            // latestCMVersion is set only from a valid version name. A newer CM version, for
            // example current CM 0 against latest 1, returns the first force entry at once,
            // bypassing the version, date and preference checks, and this call does not set its
            // hasUpdate fields.
            if (version.latestCMVersion != null && !"".equals(version.latestCMVersion)) {
                // CMバージョンに更新がある場合は最初の強制アップデートのお知らせを優先
                if (!version.force.isEmpty()
                    && hasUpdate(version.latestCMVersion, mCurrentCMVersion)) {
                    return version.force.get(0).data;
                }
            }

            // 対象となる強制アップデートのお知らせを集める
            if (!version.force.isEmpty()) {
                // A force entry is kept when the app version is targeted and not excluded, and the
                // current time lies inside its date window.
                for (NotificationInfo notification : version.force) {
                    if (isTargetVersion(notification.targetVersion, notification.ngVersion)
                            && isDurationOfNotification(notification.startDate, notification.endDate)) {
                        list.add(notification);
                    }
                }
            }
            // 強制アップデートのお知らせがなく、事前告知の間隔を過ぎている場合は事前告知のお知らせを集める
            if (list.isEmpty() && !version.preannounce.isEmpty() && !isPreAnnounced()) {
                // Reached only when no force entry qualified and the preannounce interval has
                // passed.
                for (NotificationInfo notification : version.preannounce) {
                    if (isTargetVersion(notification.targetVersion, notification.ngVersion)
                            && isDurationOfNotification(notification.startDate, notification.endDate)) {
                        list.add(notification);
                    }
                }
            }
            // 強制アップデートのお知らせも事前告知のお知らせもなく、未告知の場合は通常のお知らせを集める
            if (list.isEmpty() && !version.notice.isEmpty() && !mPref.getIsAnnounced()) {
                // Reached only when no force or preannounce entry qualified and the announced
                // flag, which writeUpdateXml clears, is false.
                for (NotificationInfo notification : version.notice) {
                    if (isTargetVersion(notification.targetVersion, notification.ngVersion)
                            && isDurationOfNotification(notification.startDate, notification.endDate)) {
                        list.add(notification);
                    }
                }
            }

            if (!list.isEmpty()) {
                // 開始日が最も新しいお知らせを選ぶ
                NotificationInfo ninfo = null;
                // Keeps the entry with the latest parsed start date. An entry further on in the
                // list replaces the current pick only if its date is strictly later, or if the
                // pick's date does not parse while its own does. For example, with start days 2,
                // unparseable, 5, 5, the loop picks 2, keeps it, switches to the first 5 and keeps
                // that one over the tie.
                for (int i = 0; i < list.size(); i++) {
                    NotificationInfo t = list.get(i);
                    if (ninfo != null) {
                        Date startDate = parseDate(t.startDate);
                        Date startDateNiInfo = parseDate(ninfo.startDate);
                        if (startDate != null && startDateNiInfo != null) {
                            t = (startDate.compareTo(startDateNiInfo) <= 0) ? ninfo : t;
                        } else if (startDate == null) {
                            t = ninfo;
                        }
                    }
                    ninfo = t;
                }

                if (ninfo != null) {
                    YVersionData vdata = ninfo.data;
                    // Both flags are computed for every type, but only notice entries, which are
                    // type 2, are held back by them.
                    boolean hasUpdate = hasUpdate(vdata.latestAppVersion);
                    boolean hasNewUpdate = hasNewUpdate(vdata.latestAppVersion);
                    boolean returnData = true;
                    // 通常のお知らせ
                    if (vdata.notificacionType == 2) {
                        // A notice is returned only when the installed app is older than the
                        // latest version and either that version is newer than the canceled one or
                        // canceled versions are ignored.
                        returnData = (hasUpdate && (hasNewUpdate || mIgnoreCanceledVersion));
                    }
                    if (returnData) {
                        // returnする直前にバージョンチェック結果を詰めて返す
                        vdata.hasUpdate = hasUpdate;
                        // The flags are written onto the parsed object, which the static cache
                        // also holds, so each call overwrites them.
                        vdata.hasNewUpdate = hasNewUpdate;
                        // The raw XML is attached only when the file was opened in this call, not
                        // when the cached block was used.
                        if (in != null) vdata.xmlString = readUpdateXml(mContext);
                        return vdata;
                    }
                }
            }

            return null;
        } finally {
            // Closes the stream opened for parsing on every exit path, including the early
            // returns.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 最新バージョンがアップデート可能である場合はtrue
     * @param latest 最新のバージョン
     * @return アップデート可能な場合はtrue
     */
    private boolean hasUpdate(String latest) {
        return hasUpdate(latest, mCurrentAppVersion);
    }

    /**
     * 最新バージョンがアップデート可能である場合はtrue
     * @param latest 最新のバージョン
     * @param current チェックしたいバージョン
     * @return アップデート可能な場合はtrue
     */
    private boolean hasUpdate(String latest, String current) {
        // Both strings must be valid version names. For example, current 1.2 and latest 1.10
        // compare as '   1   2' and '   1  10', so the result is -1 and an update exists.
        return (isValidVersionName(latest) && isValidVersionName(current) && compareVersion(current, latest) < 0);
    }

    /**
     * 最新バージョンよりもキャンセルしたバージョンが古い場合はtrueを返す（＝更新可能）
     * @param latest 最新のバージョン
     * @return アップデート可能な場合はtrue
     */
    private boolean hasNewUpdate(String latest) {
        // True when the version the user canceled sorts below latest; only latest is checked as a
        // valid version name.
        return (isValidVersionName(latest) && compareVersion(mPref.getCanceledVersion(), latest) < 0);
    }

    /**
     * 前回の事前告知からpreannounceIntervalで指定した時間が経過していないかを判定する
     *
     * @return preannounceInterval期間内の場合はtrue
     */
    private boolean isPreAnnounced() {
        // Milliseconds since the saved preannounce time, compared with mPreannounceInterval.
        long diff = new Date().getTime() - mPref.getPreAnnouncedTime();
        return (diff < mPreannounceInterval);
    }

    /**
     * 前回のお知らせから5秒以内かどうかを判定する
     * @return true : 直近でお知らせした
     */
    private boolean isRecentlyAnnounced() {
        // Suppresses any result for 5000 ms after the saved announce time.
        long diff = new Date().getTime() - mPref.getAnnoucedTime();
        return (diff < 5000);
    }

    /**
     * ターゲットとなるバージョンかどうかを判定する。<br/>
     * ターゲット以外のバージョンやキャンセルしたバージョンを除外する。<br/>
     * 例えば、アプリバージョンが1.2の場合、<br/>
     * targetVersion="*"、ngVersion="1.1.*, 1.3,1.5.1" では true<br/>
     * targetVersion="1.1, 1.2", ngVersion="" では true<br/>
     * targetVersion="*"、ngVersion="*" では false<br/>
     * targetVersion="*"、ngVersion="1.2" では false<br/>
     * targetVersion="1.1.*"、ngVersion="1.3.*" では false<br/>
     * となる<br/>
     * <br/>
     * またtargetVersion, ngVersionともに空の場合は true を返す<br/>
     * さらにtargetVersionが""、ngVersionが"*"の場合は false となる<br/>
     *
     * @param targetVersion 更新対象となるバージョン
     * @param ngVersion 除外するバージョン
     * @return 当該バージョンがターゲットである場合はtrue
     */
    private boolean isTargetVersion(String targetVersion, String ngVersion) {
        if (ngVersion != null) {
            // ngは優先
            String[] ngArray = ngVersion.split(",");
            for (String v : ngArray) {
                v = v.trim();
                if (!isValidVersionName(v)) continue; // バージョンとして無視
                // アスタリスクを含めてマッチさせたい場合
                if (v.contains("*")) {
                    // 中間が一致するものもngとする
                    String match = v.replaceAll("\\.", Matcher.quoteReplacement("\\.")).replaceAll("\\*", ".*");
                    // 自分の属性に一致すればng
                    if (mCurrentAppVersion != null && mCurrentAppVersion.matches(match)) {
                        return false;
                    }
                } else {
                    // 自分の属性に一致すればng
                    if (v.trim().equals(mCurrentAppVersion)) {
                        return false;
                    }
                }
            }
        }
        // A null targetVersion means every version not excluded above is targeted. A non-null one
        // yields true only on a matching valid entry, so one with no valid entries, such as an
        // empty string, yields false.
        if (targetVersion != null) {
            // targetが存在する場合はmatch判定
            String[] targetArray = targetVersion.split(",");
            for (String v : targetArray) {
                v = v.trim();
                if (!isValidVersionName(v)) continue; // バージョンとして無視
                // アスタリスクを含めてマッチさせたい場合
                if (v.contains("*")) {
                    // 中間が一致するものも一致
                    String match = v.trim().replaceAll("\\.", Matcher.quoteReplacement("\\.")).replaceAll("\\*", ".*");
                    // 自分の属性に一致すればok
                    if (mCurrentAppVersion != null && mCurrentAppVersion.matches(match)) {
                        return true;
                    }
                } else {
                    // 自分の属性に一致すればok
                    if (v.trim().equals(mCurrentAppVersion)) {
                        return true;
                    }
                }
            }
        } else {
            // targetが指定されていない場合は true
            return true;
        }
        return false;
    }

    /**
     * 開始・終了期間にお知らせが含まれているかを判定する<br/>
     * 開始・終了が単一条件しか指定されない場合もある
     * @return true : 期間内の場合
     */
    private boolean isDurationOfNotification(String startDate, String endDate) {
        // Each bound is exclusive: with only a start, the current time must be after it; with only
        // an end, before it; with both, strictly between them; with neither, the entry is always
        // in range. A date that fails to parse counts as absent.
        Date start = parseDate(startDate);
        Date end = parseDate(endDate);
        Date now  = new Date();
        boolean ret = true;
        if (start == null && end != null) {
            ret = (now.compareTo(end) < 0);
        } else if (start != null && end == null) {
            ret = (now.compareTo(start) > 0);
        } else if (start != null && end != null) {
            if (now.compareTo(end) >= 0 || now.compareTo(start) <= 0) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Tries RFC 3339 first through Time, converting the result to epoch milliseconds; on a format
     * error it falls back to a pattern with a numeric zone offset such as +0900. Returns null for
     * null or empty input, or when neither format parses.
     */
    private Date parseDate(String datestr) {
        if (datestr == null || "".equals(datestr)) return null;
        datestr = datestr.trim();
        Date date = null;
        try {
            Time time = new Time();
            time.parse3339(datestr);
            date = new Date(time.normalize(true));
        } catch (TimeFormatException e) {
            try {
                if (mSimpleDateFormat == null) {
                    mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'H:m:ssZ"); // ISO8601
                }
                date = mSimpleDateFormat.parse(datestr);
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
        }
        return date;
    }

    /**
     * バージョン名が数字とアスタリスクのみの有効なものか判断する<br/>
     * 数字とアスタリスクは4文字まで
     * @param versionName  バージョン名。*が含まれるものも対象とする
     * @return 数値・アスタリスクのみで有効な文字列である場合はtrue
     */
    private boolean isValidVersionName(String versionName) {
        return (versionName != null && versionName.matches("^(([0-9]{1,4}|\\*)\\.){0,3}([0-9]{1,4}|\\*)$"));
    }

    private void setCurrentVersion() {
        // If the package lookup fails, this empty default falls through to the branch without '-',
        // giving app version '' and CM version '0'.
        String version = "";
        PackageManager pm = mContext.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(mContext.getPackageName(), 0);
            version = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        if (version != null) {
            // '1.2.3-0' splits into app '1.2.3' and CM '0', while '1-2-3' splits into three parts
            // and leaves both fields unset.
            if (version.contains("-")) {
                // CM対応APP
                // 1.2.3-0 のようなavcStringが来た場合
                String[] vlist = version.split("-");
                if (vlist.length == 2) {
                    // 1.2.3 と 0 に分割できた場合
                    mCurrentAppVersion = vlist[0];
                    mCurrentCMVersion = vlist[1];
                }
            } else {
                // 非CM対応APP
                // 1.2.3 のようなavcStringがくる場合
                mCurrentAppVersion = version;
                // A version without a CM part counts as CM '0', so the validity check on the
                // current CM version in hasUpdate passes.
                mCurrentCMVersion = "0";
            }
        }
    }

    /**
     * バージョンの比較をする<br>
     * 前 &lt; 後 なら負の数を<br>
     * 前 = 後 なら 0 を<br>
     * 前 &gt; 後 なら正の数を返す<br>
     * 要素数が異なる場合は短い方に ".0" を補ってから比較する
     */
    final int compareVersion(String arg1, String arg2) {

        // compare version list length 
        int countLen1 = arg1.split("\\.").length;
        // Both arguments must be non-null. The counts of dot-separated elements decide the
        // padding; for example, '4.1' against '4.0.3' gives 2 and 3.
        int countLen2 = arg2.split("\\.").length;
        StringBuilder buffer = new StringBuilder();
        // The shorter string gets '.0' elements until both counts match, so '4.1' becomes '4.1.0'.
        if (countLen1 > countLen2) {
            buffer.append(arg2);
            for (int i = 0; i < countLen1 - countLen2; i++) {
                buffer.append(".0");
            }
            arg2 = buffer.toString();
        } else if (countLen1 < countLen2) {
            buffer.append(arg1);
            for (int i = 0; i < countLen2 - countLen1; i++) {
                buffer.append(".0");
            }
            arg1 = buffer.toString();
        }

        // Each element is right-aligned to width 4 and the strings are compared as text. Spaces
        // sort before digits, so this matches numeric order for elements of up to four digits:
        // '4.1.0' against '4.0.3' is '   4   1   0' against '   4   0   3', which gives 1.
        String s1 = normalisedVersion(arg1);
        String s2 = normalisedVersion(arg2);
        int result = s1.compareTo(s2);
        // The string comparison result is collapsed to -1, 0 or 1.
        return (result > 0) ? 1 : ((result < 0) ? -1 : 0);
    }

    /**
     * 各要素を4桁に右詰めして連結する<br>
     * 例: 1.23.0 -&gt; "   1  23   0"
     */
    private String normalisedVersion(String version) {
        return normalisedVersion(version, ".", 4);
    }

    /**
     * sepで分割した各要素をmaxWidth桁に右詰めして連結する
     */
    private String normalisedVersion(String version, String sep, int maxWidth) {
        // sep is quoted literally, so '.' is not treated as a regex wildcard; the '%4s' format
        // pads shorter elements but does not cut longer ones.
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }

    /**
     * update.xmlをパースする
     */
    private List<VersionInfo> parse(InputStream in) {
        // Returns null only for a missing stream; a parse error returns the blocks completed
        // before the error.
        if (in == null) return null;

        List<VersionInfo> list = new ArrayList<VersionInfo>();

        String market = null;
        if (mDist != null) {
            // This value replaces the Action text 'MARKET' in buttons; it stays null without a
            // distribution.
            market = mDist.getString(DISTRIBUTION_KEY_MARKET);
        }

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");

            int eventType = parser.getEventType();
            VersionInfo vinfo = null;
            NotificationInfo notification = null;
            YVersionData vdata = null;
            String type = "";
            // True while inside an ExtraInfo element, whose child start and end tags are all
            // ignored.
            boolean isExtraInfo = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String startTag = parser.getName();
                    if ("ExtraInfo".equals(startTag)) {
                        isExtraInfo = true;
                    } else if (isExtraInfo) {
                        // 何もしない
                    } else if ("VersionInfo".equals(startTag)) {
                        // A new block replaces the previous one. minOSVersion is kept only if
                        // valid, and that later decides whether the block is kept at all.
                        vinfo = new VersionInfo();
                        String minOSVersion = parser.getAttributeValue(null, "minOSVersion");
                        if (isValidVersionName(minOSVersion)) {
                            vinfo.minOSVersion = minOSVersion;
                        }
                        vinfo.targetDevice = parser.getAttributeValue(null, DISTRIBUTION_KEY_DEVICE);
                    } else if ("LatestAppVersion".equals(startTag)) {
                        // 1.2.3-0 のようなavcStringを分割して格納
                        String cm = "";
                        String latest = parser.nextText();
                        if (latest != null) {
                            // '1.2.3-4' gives app '1.2.3' and CM '4'. Text without '-', or with
                            // several, gives CM '0'; with several, the whole text then fails
                            // validation, so latestAppVersion stays null.
                            if (latest.contains("-")) {
                                String[] vlist = latest.split("-");
                                if (vlist.length == 2) {
                                    latest = vlist[0];
                                    cm = vlist[1];
                                } else {
                                    cm = "0";
                                }
                            } else {
                                cm = "0";
                            }
                        } else {
                            latest = "";
                        }
                        if (isValidVersionName(latest)) {
                            vinfo.latestAppVersion = latest;
                        }
                        if (isValidVersionName(cm)) {
                            vinfo.latestCMVersion = cm;
                        }
                    } else if ("Notification".equals(startTag)) {
                        // Notificationタグの中身は読み飛ばす
                        while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                            // Skips every event up to the Notification end tag.
                            if (eventType == XmlPullParser.END_TAG && "Notification".equals(parser.getName())) break;
                        }
                    } else if ("NotificationInfo".equals(startTag)) {
                        // Needs an enclosing VersionInfo that has already started. The latest app
                        // and OS versions are copied at this point, so LatestAppVersion must come
                        // before NotificationInfo inside the block to be copied.
                        notification = new NotificationInfo();
                        vdata = new YVersionData();
                        vdata.latestAppVersion = vinfo.latestAppVersion;
                        vdata.minOsVersion = vinfo.minOSVersion;
                        // type is read here but applied at the NotificationInfo end tag.
                        type = parser.getAttributeValue(null, "type");
                    } else if ("Version".equals(startTag)) {
                        // targetVersionの処理
                        notification.targetVersion = parser.nextText();
                    } else if ("NGVersion".equals(startTag)) {
                        // ngVersionの処理
                        notification.ngVersion = parser.nextText();
                    } else if ("StartDate".equals(startTag)) {
                        // The start date is kept on both objects: on the notification for the date
                        // window, and on the data for the returned result.
                        notification.startDate = parser.nextText();
                        vdata.startDate = notification.startDate;
                    } else if ("EndDate".equals(startTag)) {
                        notification.endDate = parser.nextText();
                    } else if ("Title".equals(startTag)) {
                        // Title and Message apply to the current entry; a Title inside a Button is
                        // consumed by the button loop below instead.
                        vdata.title = parser.nextText();
                    } else if ("Message".equals(startTag)) {
                        vdata.message = parser.nextText();
                    } else if ("Button".equals(startTag)) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        String order = parser.getAttributeValue(null, "order");
                        // The button type is kept only when it is 'ok' or 'cancel' in any letter
                        // case, and order is kept trimmed.
                        String btype = parser.getAttributeValue(null, "type");
                        if (order != null) map.put("order", order.trim());
                        if (btype != null) {
                            btype = btype.trim();
                            Pattern ptn = Pattern.compile("^(ok|cancel)$", Pattern.CASE_INSENSITIVE);
                            if (ptn.matcher(btype).find()) {
                                map.put("type", btype);
                            }
                        }
                        // Reads the button's children until its end tag. The map is added to
                        // buttonData only when that end tag is reached, so a document ending
                        // inside a Button adds nothing.
                        while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                            if (eventType == XmlPullParser.START_TAG) {
                                String name = parser.getName();
                                if ("Title".equals(name)) {
                                    map.put("title", parser.nextText());
                                } else if ("Action".equals(name)) {
                                    String action = parser.nextText();
                                    // The MARKET placeholder is swapped for the distribution's
                                    // market value, which may be null.
                                    if (DISTRIBUTION_KEY_MARKET.equals(action)) {
                                        map.put("action", market);
                                    } else {
                                        map.put("action", action);
                                    }
                                }
                            } else if (eventType == XmlPullParser.END_TAG) {
                                if ("Button".equals(parser.getName())) {
                                    vdata.buttonData.add(map);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTag = parser.getName();
                    if ("ExtraInfo".equals(endTag)) {
                        isExtraInfo = false;
                    } else if (isExtraInfo) {
                        // 何もしない
                    } else if ("NotificationInfo".equals(endTag)) {
                        // 種別ごとにお知らせを振り分ける
                        if ("force".equals(type)) {
                            // force, preannounce and notice map to types 0, 1 and 2 and to their
                            // matching lists; any other type leaves the entry in no list, though
                            // it still gets its data.
                            vdata.notificacionType = 0;
                            vinfo.force.add(notification);
                        } else if ("preannounce".equals(type)) {
                            vdata.notificacionType = 1;
                            vinfo.preannounce.add(notification);
                        } else if ("notice".equals(type)) {
                            vdata.notificacionType = 2;
                            vinfo.notice.add(notification);
                        }
                        notification.data = vdata;
                    } else if ("VersionInfo".equals(endTag)) {
                        // Blocks missing a valid latest app version or OS version are dropped,
                        // which lets getVersionData compare minOSVersion without null checks.
                        if (vinfo.latestAppVersion != null && vinfo.minOSVersion != null) {
                            // 必要な項目がそろっているVersionInfoだけ採用
                            list.add(vinfo);
                        }
                    }
                    break;
                default:
                    break;
                }
                // Advances after each handled event; handlers that consumed text or a subtree
                // leave the parser on an end tag, and this call moves past it.
                eventType = parser.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * update.xmlを書き込む
     * @param xml 書き込むXML文字列
     */
    public synchronized void writeUpdateXml(String xml) {
        // Writes the text with the platform default charset into the private file, replacing any
        // earlier content, then clears the announced flag so notice entries in the new file can be
        // shown.
        OutputStream fos = null;
        OutputStreamWriter ow = null;
        try {
            fos = mContext.openFileOutput(YVersionCheckService.FILE_NAME, Context.MODE_PRIVATE);
            ow = new OutputStreamWriter(fos);
            ow.write(xml);
            // Closing the writer flushes its buffered characters before the flag is reset; the
            // finally block closes both again for the error path.
            ow.close();
            fos.close();

            // お知らせ済みフラグをリセットする
            mPref.putIsAnnounced(false);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
                if (ow != null) ow.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * update.xmlを読み込む
     * @param context コンテキスト
     * @return ファイルのストリーム。ファイルがない場合はnull
     */
    public synchronized static InputStream readUpdateXmlStream(Context context) {
        // A missing file yields null, which parse and getVersionData treat as no data.
        try {
            return context.openFileInput(YVersionCheckService.FILE_NAME);
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    /**
     * update.xmlを文字列として読み込む
     * @param context コンテキスト
     * @return ファイルの内容。ファイルがない場合は空文字
     */
    public synchronized static String readUpdateXml(Context context) {
        InputStream in = readUpdateXmlStream(context);
        // Returns an empty string when the file is missing.
        if (in == null) return "";

        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(in), 8 * 1024);
            String line;
            // readLine drops line terminators, so the lines are joined with no breaks between
            // them.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The reader is closed first, and the underlying stream is closed again after it.
                if (br != null) {
                    br.close();
                    br = null;
                }
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
