/*
 * Limits an input field to a maximum length and shows a toast when no more text fits. Android
 * calls filter for each edit. filterInner works out how many characters can still be added after
 * the part being replaced is removed. It then accepts the input (null), rejects it (""), or cuts
 * it to that room. Only the rejection shows the toast with resource _res.
 */
package jp.co.weltalin.android.yjtop.uicommon;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

public class YJALengthFilter implements InputFilter {

    private final static String TAG = YJALengthFilter.class.getSimpleName();
    
    private final int _max;
    private final Context _context;
    private final int _res;

    public YJALengthFilter(final int max, final Context context, final int res) {
        _max = max;
        _context = context;
        _res = res;
    }

    @Override
    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart,
            final int dend) {
        CharSequence rtnSrc = filterInner(source, start, end, dest, dstart, dend);
        // A toast is shown only on a full rejection; when input is cut short it is not.
        if("".equals(rtnSrc)){
            Toast.makeText(_context, _res, Toast.LENGTH_SHORT).show();
        }
        return rtnSrc;
    }

    private CharSequence filterInner(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int dLen = getLength(dest);
        // Characters in the range being replaced do not count against the limit. Example: max 10
        // and dest of length 8 with nothing selected leaves room for 2.
        int dJoinStartEndLen = getLength(dest.subSequence(dstart, dend));
        // 編集対象以外の既存文字数
        int fixedRest = dLen - dJoinStartEndLen;
        // 追加可能な文字数
        int addedLen = _max - fixedRest;

        // Only the source range start to end is inserted, so the length is measured on that slice.
        CharSequence addSource = source.subSequence(start, end);
        int sLen = getLength(addSource);
        // 制限オーバー
        if (addedLen <= 0) {
            // The field is already full, so all input is dropped.
            return "";
        }
        // 余裕あり
        if (addedLen >= sLen) {
            // Returning null tells Android to keep the source unchanged.
            return null;
        }
        // 一部のみ追加
        return subSeq(addSource, addedLen);
    }

    /**
     * 半角,全角一文字を1とした文字列数を返す。
     *
     * <pre>
     * abcd -> 4
     * あいうえお -> 5
     * ab あいう -> 6
     * ab あ -> 4
     * </pre>
     *
     * @param cs
     * @return
     */
    private static int getLength(CharSequence cs) {
        // Every UTF-16 char counts as one, whatever its width.
        return cs.length();
    }

    /**
     * 半角,全角一文字を1として数えた長さが len を超える位置の手前で substring した文字列を返す。
     *
     * @param str 大本の文字列
     * @param len 最大の長さ
     * @return substringされた文字列。取得できない場合は空文字列
     */
    private static CharSequence subSeq(CharSequence str, int len) {
        int strLen = str.length();
        int calcLen = 0;
        for (int i = 0; i < strLen; i++) {
            calcLen += 1;
            // The cut is made at the first index where the count exceeds len. With len 2 and
            // source "abcde" this happens at i = 2, giving "ab".
            if (len < calcLen) {
                CharSequence tmp = "";
                try {
                    tmp = str.subSequence(0, i);
                } catch (StringIndexOutOfBoundsException e) {
                }
                return tmp;
            }
        }
        return "";
    }
}
