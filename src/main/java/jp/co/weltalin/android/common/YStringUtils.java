/*
 * String helpers: trimming a chosen set of characters from both ends, null-tolerant equality and
 * emptiness through TextUtils, logging long text in 100-character chunks, and fitting text into a
 * box. The box fit breaks lines at the pixel width and at explicit newlines, then ellipsizes the
 * rest onto one line once the height runs out; the TextView overload removes padding and
 * delegates.
 */
package jp.co.weltalin.android.common;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 文字列ユーティリティ.
 */
public class YStringUtils {

    private static final String TAG = "YStringUtils";

    /**
     * 指定された文字列の不要な文字を削除し取り出す.
     *
     * @param obj		オブジェクト
     * @param charSet		削除したい文字郡<br>
     * 						NULL の場合、{@link String#trim()} 相当の処理を行う
     * @return			文字列
     */
    public static String trim(String obj, String charSet) {

        String text = obj;

        int len;
        char[] value; // 見てまわる値
        int start; // 開始地点
        int end; // 終了地点

        if (text == null) {
            text = null;
        }else if(charSet == null){
        	text = text.trim();
        }else{
            len = text.length();
            value = text.toCharArray();
            start = 0;
            end = len;

            // Skips leading characters found in charSet; the second loop stops at start, so a
            // string made only of those characters becomes "".
            while (start < len && (charSet.contains(String.valueOf(value[start])))) {
                start++;
            }

            while (start < end && (charSet.contains(String.valueOf(value[end - 1])))) {
                end--;
            }
            if (start > 0 || end < text.length()) {
                text = text.substring(start, end);
            }
        }

        return text;
    }

    /**
     * 文字列の前後の不要な文字 { 全角スペース, スペース } を削除する.
     *
     * @param obj 文字列
     * @return String obj から不要な文字を取り除いた文字列
     **/
    @SuppressWarnings("nls")
    public static String trim(String obj) {
    	return trim(obj, "\u3000 ");
    	}

	public static boolean equals(String a, String b){
    	return	TextUtils.equals(a, b);
    }

	public static boolean isEmpty(String str){
		return TextUtils.isEmpty(str);
	}

    /**
     * 長いテキストをログに出す.
     *
     * @param tag	タグ
     * @param msg	ログメッセージ
     */
    public static void log(String tag, String msg) {
    	int step = 100;

    	// A 250-character message gives 3 passes, logging 0–100, 100–200 and 200–250.
    	int loop = (msg.length() / step) + 1;
    	for (int i = 0; i < loop; i++) {
        	int end = (i * step) + step;
        	if(end >= msg.length())end = msg.length();
            YLog.e(tag, msg.substring(i * step, end));
        }
    }

	/**
	 * 文字列の省略を行う.
	 *
	 * @param view		テキストビュー
	 * @param text		文字列
	 * @return	string.substring(0, count) + "..." の文字列
	 */
	public static CharSequence ellipsize(TextView view, String text) {
		int w = view.getWidth();
		int h = view.getHeight();
		return ellipsize(w - view.getPaddingLeft()
				- view.getPaddingRight(), h - view.getPaddingTop()
				- view.getPaddingBottom(), view.getPaint(), text);
	}

	/**
	 * 文字列の省略を行う.
	 *
	 * @param w			枠の幅
	 * @param h			枠の高さ
	 * @param paint		描画に使うペイント
	 * @param text		文字列
	 * @return	string.substring(0, count) + "..." の文字列
	 */
	public static CharSequence ellipsize(int w, int h, TextPaint paint, String text) {

		int line;
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int line_height = metrics.descent - metrics.ascent;

		StringBuilder sb = new StringBuilder();

		// Height starts at one line height and gains one each pass, so pass k compares k+1 line
		// heights with h.
		for (int i = 0, size = text.length(), height = line_height; i < text
				.length(); i += line) {
			if(sb.length() > 0){
				sb.append("\n");
			}
			height += line_height;
			if (height > h) {
				CharSequence str = text.subSequence(i, size);
				str = TextUtils.ellipsize(str, paint, w, TextUtils.TruncateAt.END);
				sb.append(str);
				break;
			}
			line = paint.breakText(text, i, size, true, w, null);

			// A newline inside the measured span cuts the line there, and the later line++ steps
			// past it. Example: "ab\ncd" with 5 fitting characters appends "ab" and advances 3.
			int index = text.indexOf('\n', i);

			boolean has_n =
					index != -1
					&&	index < i + line; //指定文字数以内に含まれている
			if (has_n) {
				line = index - i;
			}
			sb.append(text, i, i + line);
			if (has_n) {
				line++;
			}
		}
		return sb;
	}
}
