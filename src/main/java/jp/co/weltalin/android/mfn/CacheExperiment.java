/*
 * Keeps an experiment's JSON as a string and parses it again on each toJson call, so callers get a
 * new JSONObject every time.
 */
package jp.co.weltalin.android.mfn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One experiment's cached specification, kept as read from the "cache_experiment" object.
 */
class CacheExperiment {

    private final String spec;

    private CacheExperiment(final String spec) {
        this.spec = spec;
    }

    static CacheExperiment fromJson(final JSONObject json) {
        return json == null ? null : new CacheExperiment(json.toString());
    }

    static JSONObject toJson(final CacheExperiment experiment) {
        if (experiment == null) {
            return null;
        }
        try {
            return new JSONObject(experiment.spec);
        } catch (final JSONException e) {
            // Text that no longer parses is logged and treated like a missing experiment.
            MfnLogger.error("キャッシュデータが不正なフォーマットでした", e);
            return null;
        }
    }
}
