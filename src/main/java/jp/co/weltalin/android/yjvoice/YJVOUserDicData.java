/*
 * Holds a bounded in-memory user dictionary of up to DIC_DATA_MAX words, each a written form
 * paired with a kana pronunciation stored at the same index in two parallel arrays. addWord
 * validates an entry through checkRegist and appends it at m_registNum, which counts the filled
 * slots. The getters read only indexes below that count, and clearAll nulls the filled slots and
 * resets the count. Errors come back as YJVO codes with 0 for success, rather than as exceptions.
 */
package jp.co.weltalin.android.yjvoice;

public class YJVOUserDicData {

    /**
     * 最大登録数
     */
    public final static int DIC_DATA_MAX = 500;
    /**
     * 発音文字列数(ひらがな/カタカナ)
     */
    public static final int DIC_PRONUN_STRMAX = 64;
    /**
     * 表記文字列数
     */
    public static final int DIC_TRANSC_STRMAX = 64;

    /**
     * Index i of each array holds one word's written form and its pronunciation; slots at
     * m_registNum and above are null.
     */
    private String[] m_transcStr;
    private String[] m_pronunStr;
    /**
     * Number of registered words and also the next free index, ranging from 0 to DIC_DATA_MAX.
     */
    private int m_registNum;

    /**
     * ひらがなのみマッチ
     */
    public static final String MATCH_HIRAGANA = "^[\\u3041-\\u3094\\u30FC]+$";

    /**
     * コンストラクタ
     */
    public YJVOUserDicData(){
        m_transcStr = new String[DIC_DATA_MAX];
        m_pronunStr = new String[DIC_DATA_MAX];
        m_registNum = 0;
    }
    /**
     *  追加する単語が登録可能な状態か調べる
     * @param transcribe 表記データ
     * @param pronounce  発音データ
     * @return Errorコード(エラーがない場合は0)
     */
    private int checkRegist(String transcribe, String pronounce)
    {
        // The rules run in this order and the first failure decides the code: null or empty
        // strings, then length, then capacity, then the underscore rule, then kana. Length counts
        // UTF-16 chars, so a 64-char reading passes and a 65-char one gets YJVO_ERROR_LENGTH.
        if((transcribe == null) || (pronounce == null) || (transcribe.length() == 0) || (pronounce.length() == 0)) {
            return YJVO.YJVO_ERROR_PARAM;
        } else if(DIC_TRANSC_STRMAX < transcribe.length() || DIC_PRONUN_STRMAX < pronounce.length()) {
            return YJVO.YJVO_ERROR_LENGTH;
        } else if(DIC_DATA_MAX <= m_registNum) {
            return YJVO.YJVO_ERROR_LIMITS; // 登録数を超える
        } else if (!isValidTranscribe(transcribe)) {
            return YJVO.YJVO_ERROR_PARAM; // 表記データに"_"は使えない
        } else { // 発音文字列はひらがな・カタカナのみ
            if(!isKana(pronounce)) {
                return YJVO.YJVO_ERROR_PARAM;
            }
        }
        return 0;
    }

    /**
     * 表記データが使っていい記号か
     */
    private boolean isValidTranscribe(String transcribe)
    {
        char tmp_c;
        boolean result = true;
        int  c_len = transcribe.length();
        char [] tmp = transcribe.toCharArray();

        // Returns false at the first underscore; any other character, including symbols and
        // spaces, is allowed.
        for (int i = 0;i < c_len; i++){
            tmp_c = tmp[i];

            if(tmp_c == '_')
            {
                result = false;
                break;
            }
        }
        return result;
    }
    /**
     * ひらがなのみかチェック
     */
    private boolean isHiragana(String pronounce)
    {
        char tmp_c;
        boolean result = true;
        int  c_len = pronounce.length();
        char [] tmp = pronounce.toCharArray();

        for (int i = 0;i < c_len; i++){
            tmp_c = tmp[i];
            // A leading long-vowel mark rejects the string, but the mark is allowed anywhere else.
            // Each character overwrites result, and the first failure breaks out at once, so the
            // returned value covers the whole string. An empty string returns true.
            if((i == 0) && (tmp_c == 0x30fc)) // 0x30fc 伸ばし棒(長音ではない
            {
                result = false;
                break;
            }
            // 0x3041-0x3094 ひらがな 0x30fc 伸ばし棒(長音ではない
            if(0x3041 <= tmp_c && tmp_c <= 0x3094 ||
                    0x30fc == tmp_c) {
                result = true;
            } else {
                result = false;
                break;
            }

        }
        return result;
    }
    /**
     * カタカナのみかチェック
     */
    private boolean isKatakana(String pronounce)
    {
        char tmp_c;
        boolean result = true;
        int  c_len = pronounce.length();
        char [] tmp = pronounce.toCharArray();

        for (int i = 0;i < c_len; i++){
            tmp_c = tmp[i];
            // Same rules as isHiragana over the katakana range: "ーア" fails on its first char, and
            // "アー" passes.
            if((i == 0) && (tmp_c == 0x30fc)) // 0x30fc 伸ばし棒(長音ではない
            {
                result = false;
                break;
            }
            // 0x30A1-0x30FF カタカナ 0x30fc 伸ばし棒(長音ではない
            if(0x30A1 <= tmp_c && tmp_c <= 0x30FF
                    || 0x30fc == tmp_c) {
                result = true;
            } else {
                result = false;
                break;
            }

        }
        return result;
    }

    /**
     * カタカナかひらがなのみかチェック
     */
    private boolean isKana(String pronounce)
    {
        char tmp_c;
        boolean result = true;
        int  c_len = pronounce.length();
        char [] tmp = pronounce.toCharArray();

        for (int i = 0;i < c_len; i++){
            tmp_c = tmp[i];
            // Hiragana and katakana may be mixed, so "あイー" passes. Any char outside both ranges,
            // such as a Latin letter or a digit, fails. checkRegist rejects empty input before
            // reaching this check.
            if((i == 0) && (tmp_c == 0x30fc)) // 0x30fc 伸ばし棒(長音ではない
            {
                result = false;
                break;
            }
            // 0x3041-0x3094 ひらがな 0x30A1-0x30FF カタカナ 0x30fc 伸ばし棒(長音ではない
            if(0x3041 <= tmp_c && tmp_c <= 0x3094 ||
                    0x30A1 <= tmp_c && tmp_c <= 0x30FF ||
                    0x30fc == tmp_c) {
                result = true;
            } else {
                result = false;
                break;
            }

        }
        return result;
    }

    /**
     * 単語を追加する。
     * @param transcribe 表記データ
     * @param pronounce  発音データ
     * @return Errorコード(エラーがない場合は0)
     */
    public synchronized int addWord(String transcribe, String pronounce)
    {
        int result = 0;

        // 登録可能かチェック
        result = checkRegist(transcribe, pronounce);
        if(result != 0){
            return result;
        }
        // The entry is written to the slot at the current count before the count grows, so entries
        // keep insertion order; synchronized stops concurrent adds from claiming the same slot.
        m_transcStr[m_registNum] = transcribe;
        m_pronunStr[m_registNum] = pronounce;
        m_registNum++;

        return result;
    }

    /**
     * すべての登録されている単語を解除する。
     * @return Errorコード(エラーがない場合は0)
     */
    public int clearAll()
    {
        // 登録されているデータクリア
        for(int i = 0; i < m_registNum; i++)
        {
            // Only the filled slots are nulled, and the arrays keep their full capacity for reuse;
            // the method always returns 0.
            m_transcStr[i] = null;
            m_pronunStr[i] = null;
        }
        m_registNum = 0;
        return 0;
    }

    /**
     * 登録されているデータの数を取得する。
     * @return 登録数
     */
    public int getRegistNum()
    {
        return m_registNum;
    }

    /**
     * 指定した位置の単語の表記データ(文字列)の取得
     * @param index 辞書内のインデックス位置
     * @return 文字列
     *        (指定した位置のデータがない場合にはnullを返す)
     */
    public String getTranscribe(int index)
    {
        // An index outside 0 to m_registNum-1 gives null rather than throwing, so for example
        // index 3 with three words registered returns null.
        if( index >= 0 && index < m_registNum) {
            return m_transcStr[index];
        }
        return null;
    }

    /**
     * 指定した位置の単語の発音データ(文字列)の取得
     * @param index 辞書内のindex位置
     * @return 文字列
     *        (指定した位置のデータがない場合にはnullを返す)
     */
    public String getPronounce(int index)
    {
        // Uses the same bounds as getTranscribe, so the two getters return null for exactly the
        // same indexes.
        if( index >= 0 && index < m_registNum) {
            return m_pronunStr[index];
        }
        return null;
    }
}
