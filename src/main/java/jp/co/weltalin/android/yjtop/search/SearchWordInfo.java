package jp.co.weltalin.android.yjtop.search;

/**
 * The tag of a row of the old search screens' word list: the word, its 1-based place in the list
 * and its kind ("suggest" or "history").
 */
public class SearchWordInfo {
    public String word;
    public int position;
    public String type;
}
