/*
 * Serializable pairing of a time string with the BuzzWord entries that share it.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BuzzWordList implements Serializable {

    private static final long serialVersionUID = 9015620936107628012L;

    private final String mBuzzTime;
    private final List<BuzzWord> mBuzzWordList;

    public BuzzWordList(String buzzTime, List<BuzzWord> buzzWordList) {
        mBuzzTime = buzzTime;
        mBuzzWordList = buzzWordList;
    }

    public String getBuzzTime() {
        return mBuzzTime;
    }

    /**
     * Copies on each call; the constructor keeps the given list itself, so later changes to that
     * list still show up here.
     */
    public List<BuzzWord> getBuzzWordList() {
        return new ArrayList<>(mBuzzWordList);
    }
}
