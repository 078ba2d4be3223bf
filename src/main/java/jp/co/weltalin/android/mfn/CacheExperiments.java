/*
 * Holds cached experiment settings keyed by experiment ID in a concurrent map. It converts them to
 * and from a JSON array of objects, each with an "experiment_id" string and a "cache_experiment"
 * object. parseExperiments and serializeExperiments read and write this same format, while
 * CacheExperiment converts each entry. Both methods log failures and fall back instead of
 * throwing.
 */
package jp.co.weltalin.android.mfn;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * キャッシュデータの実験別保持クラス
 */
class CacheExperiments extends ConcurrentHashMap<String, CacheExperiment> {

    /**
     * キャッシュデータのJSONパース結果を返す
     * @param response レスポンスJSON
     * @return CacheExperiments
     */
    static CacheExperiments parseExperiments(final String response) {
        final CacheExperiments experiments = new CacheExperiments();
        try {
            final JSONArray exps = new JSONArray(response);
            final int length = exps.length();
            for (int i = 0; i < length; i++) {
                // Entries with an empty ID or no spec object are skipped, so
                // [{"experiment_id":"a","cache_experiment":{...}},{"experiment_id":""}] gives one
                // entry. A repeated ID keeps the last spec seen. A malformed element ends the
                // loop, and the entries parsed before it are still returned.
                final JSONObject jExp = exps.getJSONObject(i);
                final String expId = jExp.optString("experiment_id");
                final JSONObject jSpec = jExp.optJSONObject("cache_experiment");
                if (expId != null && !"".equals(expId) && jSpec != null) {
                    experiments.put(expId, CacheExperiment.fromJson(jSpec));
                }
            }
        } catch (final Exception e) {
            //パースに失敗した場合ここへ
            MfnLogger.error("キャッシュデータが不正なフォーマットでした", e);
        }
        return experiments;
    }

    /**
     * キャッシュを保存するためのJSONStringへのシリアライズ
     * @param experiments CacheExperiments
     * @return JSON
     */
    static String serializeExperiments(final CacheExperiments experiments) {
        try {
            final JSONArray jExperiments = new JSONArray();
            final Set<Map.Entry<String, CacheExperiment>> expSpecs = experiments.entrySet();
            // Iteration follows the map's own order, not the parse order, so the written array may
            // list experiments in a different order than the input did.
            for (final Map.Entry<String, CacheExperiment> e : expSpecs) {
                final String expId = e.getKey();
                final JSONObject spec = CacheExperiment.toJson(e.getValue());
                if (expId != null && !"".equals(expId) && spec != null) {
                    final JSONObject jExperiment = new JSONObject();
                    jExperiment.put("experiment_id", expId);
                    jExperiment.put("cache_experiment", spec);
                    jExperiments.put(jExperiment);
                }
            }
            return jExperiments.toString();
        } catch (final Exception e) {
            MfnLogger.error("キャッシュデータが不正なフォーマットでした", e);
            // A null map or a failing conversion gives null rather than a partial string, so
            // callers must handle null before saving.
            return null;
        }
    }
}
