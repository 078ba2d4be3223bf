/*
 * Checks parsing and serializing of cache experiments. Of the three entries, only e1 is kept: the
 * second has an empty id and the third has no cache_experiment. Serializing and parsing again
 * keeps e1's bucket. Text that is not JSON parses to an empty set instead of throwing.
 */
package jp.co.weltalin.android.mfn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CacheExperimentsTest {

    @Test
    public void entriesWithoutIdOrSpecAreSkippedAndTheRestRoundTrip() {
        CacheExperiments experiments = CacheExperiments.parseExperiments(
                "[{\"experiment_id\":\"e1\",\"cache_experiment\":{\"bucket\":\"b2\"}},"
                        + "{\"experiment_id\":\"\",\"cache_experiment\":{}},{\"experiment_id\":\"e3\"}]");
        assertEquals(1, experiments.size());

        CacheExperiments again = CacheExperiments.parseExperiments(CacheExperiments.serializeExperiments(experiments));
        // toJson on the reparsed e1 must still hold bucket b2.
        assertEquals("b2", CacheExperiment.toJson(again.get("e1")).optString("bucket"));
        assertTrue(CacheExperiments.parseExperiments("not json").isEmpty());
    }
}
