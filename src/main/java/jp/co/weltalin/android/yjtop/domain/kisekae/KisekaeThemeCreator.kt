/*
 * Turns kisekae theme JSON into DresserSets. dresserCreator produces combinations, each pairing a
 * target id with a dresser list. CombinationGrouper then merges them per target id into a
 * SparseArray. readTheme reads the JSON from a directory, hands it to the caller, and fills the
 * set's metadata from it. createForceLightTheme builds a set with blank metadata from the
 * force-light combinations instead.
 */
package jp.co.weltalin.android.yjtop.domain.kisekae

import android.util.SparseArray
import java.io.File
import jp.co.weltalin.android.yjtop.network.api.json.KisekaeThemeJson
import io.reactivex.functions.Consumer
import io.reactivex.Maybe

class KisekaeThemeCreator(
    private val dresserCreator: DresserCreator
) {
    private class CombinationGrouper {
        private val dressersByTarget = SparseArray<MutableList<Dresser>>()

        /**
         * Lists for the same target are concatenated in arrival order. For example, (5, [a])
         * followed by (5, [b, c]) gives 5 → [a, b, c]. The first list is copied into a new
         * ArrayList, so the caller's list is never mutated.
         */
        private fun addDressers(targetId: Int, dressers: List<Dresser>) {
            val existingDressers = dressersByTarget.get(targetId)
            if (existingDressers != null) {
                existingDressers.addAll(dressers)
            } else {
                dressersByTarget.put(targetId, ArrayList(dressers))
            }
        }

        fun addCombination(combination: Combination) {
            addDressers(combination.targetId(), combination.dresserList())
        }

        /**
         * Each grouped list is copied with toList, so the result does not share lists with the
         * grouper. Entries keep SparseArray's ascending key order.
         */
        fun toSparseArray(): SparseArray<List<Dresser>> {
            val sparse = SparseArray<List<Dresser>>()
            for (i in 0 until dressersByTarget.size()) {
                sparse.put(
                    dressersByTarget.keyAt(i),
                    dressersByTarget.valueAt(i).toList()
                )
            }
            return sparse
        }
    }

    fun createThemeDressers(
        themeJson: KisekaeThemeJson
    ): SparseArray<List<Dresser>> {
        val list = dresserCreator.createCombinations(themeJson)
        // An empty combination list throws IllegalStateException. Inside readTheme this surfaces
        // as an error from the Maybe.
        if (list.isEmpty()) {
            error("invalid theme")
        }

        val dressers = CombinationGrouper()
        list.forEach(dressers::addCombination)

        return dressers.toSparseArray()
    }

    fun createForceLightTheme(): DresserSet {
        // Unlike createThemeDressers, this has no empty check, so no combinations simply gives an
        // empty dresser map.
        val combinations = dresserCreator.createForceLightCombinations()

        val dressers = CombinationGrouper()
        combinations.forEach(dressers::addCombination)

        val sparseDressers = dressers.toSparseArray()

        return DresserSet(
            kisekaeId = "",
            packageVersion = 0,
            packageName = "",
            selectType = 2,
            dressers = sparseDressers
        )
    }

    /**
     * Returns a Maybe that reads the JSON data from [dir], runs [onSuccess] when
     * the file is read correctly, and maps the data to a [DresserSet].
     */
    fun readTheme(
        dir: File,
        onSuccess: Consumer<KisekaeThemeJson>
    ): Maybe<DresserSet> {
        return KisekaeThemeReader.read(dir)
            .doOnSuccess(onSuccess)
            .map { themeJson ->
                val meta = themeJson.meta
                DresserSet(
                    kisekaeId = meta.kisekaeId,
                    packageVersion = meta.packageVersion,
                    packageName = meta.packageName,
                    selectType = if (meta.selectType == 1) 1 else 0,
                    dressers = createThemeDressers(themeJson)
                )
            }
    }
}
