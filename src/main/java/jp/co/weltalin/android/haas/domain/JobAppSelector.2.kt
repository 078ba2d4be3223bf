package jp.co.weltalin.android.haas.domain

private const val TAG = "JobAppSelector"

@Suppress("ReturnCount")
fun <T> combination(selected: List<T> = emptyList(), list: List<T>, k: Int): Sequence<List<T>> {
    if (k == 0) return sequence { yield(selected) }

    val allCombinationSequence = sequence {
        // Only later items follow each pick, so [a, b, c] with k = 2 gives [a, b], [a, c], [b, c].
        list.forEachIndexed { index, o ->
            combination(
                selected = selected + o,
                list = list.drop(index + 1),
                k = k - 1
            ).forEach {
                yield(it)
            }
        }
    }
    return allCombinationSequence
}

@Suppress("ReturnCount")
// O(n * n!)
fun <T> permutation(selected: List<T> = emptyList(), list: List<T>, k: Int): Sequence<List<T>> {
    if (k == 0) return sequence { yield(selected) }

    val allPermutationSequence = sequence {
        list.forEachIndexed { index, o ->
            val restList = list.take(index) + list.drop(index + 1)
            permutation(
                selected = selected + o,
                list = restList,
                k = k - 1
            ).forEach {
                yield(it)
            }
        }
    }

    return allPermutationSequence
}
