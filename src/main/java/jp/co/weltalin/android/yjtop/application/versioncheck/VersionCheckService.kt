package jp.co.weltalin.android.yjtop.application.versioncheck

import io.reactivex.Maybe
import java.time.OffsetDateTime
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.UpdateVersionInfo
import jp.co.weltalin.android.yjtop.domain.model.UpdateVersionInfo.DialogInfo.Type
import jp.co.weltalin.android.yjtop.domain.repository.preference2.VersionCheckPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.util.Clock

/**
 * The home's version check: from the served version list (`v1/version`), the entry for this OS version,
 * and in it the update dialog for this app version, if the app is older than the latest one. A force
 * update wins over a pre-announcement (once a day), which wins over a notice (once per latest version).
 * A dialog applies to the app versions of its target list and not to those of its NG list (comma-separated,
 * `*` matches any part), between its start and end date (RFC 3339; either may be empty).
 */
class VersionCheckService @JvmOverloads constructor(
    private val domainRegistry: DomainRegistry,
    private val preference: VersionCheckPreferenceRepository = domainRegistry.preferenceRepositories.versionCheck(),
    private val clock: Clock = Clock()
) {
    fun checkVersion(osVersion: String, appVersion: String): Maybe<UpdateVersionInfo.DialogInfo> =
        domainRegistry.apiRepository.getUpdateVersionInfoList().flatMapMaybe { list ->
            val info = list.filter { isBetween(osVersion, it.minOSVersion, it.maxOSVersion) }
                .maxWithOrNull { a, b -> compareVersion(a.minOSVersion, b.minOSVersion) }
            val dialog = info?.takeIf { compareVersion(appVersion, it.latestAppVersion) < 0 }?.dialogInfoList
                ?.filter { isTarget(appVersion, it.targetAppVersion, it.targetAppNGVersion) && isInPeriod(it.startDate, it.endDate) }
                ?.let { dialogs ->
                    dialogs.firstOrNull { it.type == Type.force }
                        ?: dialogs.firstOrNull { it.type == Type.preannounce && preference.getPreannouncedAt() != clock.today() }
                        ?: dialogs.firstOrNull { it.type == Type.notice && preference.getNoticedVersion() != it.latestAppVersion }
                }
            if (dialog == null) Maybe.empty() else Maybe.just(dialog)
        }

    private fun isBetween(version: String, min: String, max: String) =
        (min.isEmpty() || compareVersion(version, min) >= 0) && (max.isEmpty() || compareVersion(version, max) <= 0)

    private fun isTarget(version: String, target: String, ng: String): Boolean =
        !matchesAny(version, ng) && (target.isEmpty() || matchesAny(version, target))

    private fun matchesAny(version: String, list: String) = list.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        .any { pattern -> version.matches(Regex(pattern.split("*").joinToString(".*") { Regex.escape(it) })) }

    private fun isInPeriod(start: String, end: String): Boolean {
        val now = clock.now()
        return (start.isEmpty() || parse(start) < now) && (end.isEmpty() || now < parse(end))
    }

    private fun parse(date: String) = OffsetDateTime.parse(date.trim()).toInstant().toEpochMilli()

    companion object {
        /** Compares dotted versions part by part as numbers ("10.1" > "9.12"); a missing part counts as 0. */
        @JvmStatic
        fun compareVersion(a: String, b: String): Int {
            val x = a.split(".").map { it.toIntOrNull() ?: 0 }
            val y = b.split(".").map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}
