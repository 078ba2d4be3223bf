/*
 * Defines a fixed table of card-reading failures. Each constant pairs a two-character status code,
 * an eight-digit error code, a detail string and a Japanese message shown to the user. The
 * constructor stores the four values through the setters, and callers read them back through the
 * getters. The error code's leading digits follow the name prefix: CARD_NFC uses 1, CARD_FACE uses
 * 2, CARD_JPKI and CARD_JPKIUSER use 3, CARD_UTILITY uses 4, CARD_LICENSE uses 50 and
 * CARD_RESIDENCE uses 51. The fourth and fifth digits repeat the status code. Each enum constant
 * is one shared instance, so the public setters change the values every caller sees for the rest
 * of the run.
 */
package jp.co.pelvaza.en.ap.card.exception;

/**
 * エラーコード定義
 */
public enum ENinshoCardExceptionType
{
	/**
	 * Example of the digit rule: status "00" goes into digits four and five of 10000010. Status
	 * "00" entries carry messages that let the user act and retry; here the message says the card
	 * could not be reached.
	 */
	CARD_NFC_TAGWASLOST	    ("00" ,10000010 ,"" ,"個人番号カードに接続できません。"),
	/**
	 * The status "99" entries in this group share the generic text telling the user that
	 * maintenance is under way and to start over. The user cannot tell them apart. Only the error
	 * codes, 10099010 to 10099070 in steps of 10, show which step failed.
	 */
	CARD_NFC_ERROR			("99" ,10099010 ,"" ,"システムメンテナンス中です。もう一度初めからお手続きください。"),
	/**
	 * Unlike the neighbouring "99" entries, this one and the next have their own text: the phone
	 * cannot use the feature, and the phone's NFC is switched off.
	 */
	CARD_NFC_NONFC		    ("99" ,10099020 ,"" ,"本スマートフォンでは当機能をご利用になれません。"),
	CARD_NFC_NONNFC		    ("99" ,10099030 ,"" ,"スマートフォンのNFC機能がOFFになっています。設定を変更してください。"),
	CARD_NFC_NOTNFCACTION	("99" ,10099040 ,"" ,"システムメンテナンス中です。もう一度初めからお手続きください。"),
	CARD_NFC_NOINTENTACTION	("99" ,10099050 ,"" ,"システムメンテナンス中です。もう一度初めからお手続きください。"),
	CARD_NFC_TAGISNULL	    ("99" ,10099060 ,"" ,"システムメンテナンス中です。もう一度初めからお手続きください。"),
	CARD_NFC_TAGGETERROR	("99" ,10099070 ,"" ,"システムメンテナンス中です。もう一度初めからお手続きください。"),

    //券面事項
    CARD_FACE_PWINCORRECT1                     ("00",20000010,"","券面事項入力補助用パスワードを正しく入力してください。次回間違えるとパスワードがロックされます。"),
    /**
     * PWINCORRECT1 warns that the next mistake locks the password, while PWINCORRECT2 leaves out
     * that warning. The caller chooses between them.
     */
    CARD_FACE_PWINCORRECT2                     ("00",20000020,"","券面事項入力補助用パスワードを正しく入力してください。"),
    /**
     * Status "20" marks the AID entries of CARD_FACE, CARD_JPKI, CARD_LICENSE and CARD_RESIDENCE,
     * whose messages all say the card cannot be used.
     */
    CARD_FACE_AIDERROR                         ("20",20020010,"","このカードは利用できません。カードが正しいかご確認ください。"),
    /**
     * LOCK (20021020) says the password has just been locked, and LOCKED (20021010) says it
     * already was. Both have status "21", so only the error code separates them, and its numeric
     * order is the reverse of the declaration order.
     */
    CARD_FACE_LOCK                             ("21",20021020,"","券面事項入力補助用パスワードがロックされました。公的個人認証サービスポータルサイトをご確認の上、パスワードロックの解除手続きを行ってください。"),
    CARD_FACE_LOCKED                           ("21",20021010,"","券面事項入力補助用パスワードがロックされています。公的個人認証サービスポータルサイトをご確認の上、パスワードロックの解除手続きを行ってください。"),
    CARD_FACE_VERSIONERROR                     ("22",20022010,"","この個人番号カードは利用できません。"),
    /**
     * The three CERTERROR entries and INNERCERTERROR show the same message. Status "23" or "24"
     * and the last three digits tell them apart.
     */
    CARD_FACE_CERTERROR                        ("23",20023010,"","この個人番号カードは利用できません。"),
    CARD_FACE_CERTERROR2                       ("23",20023020,"","この個人番号カードは利用できません。"),
    CARD_FACE_CERTERROR3                       ("23",20023030,"","この個人番号カードは利用できません。"),
    CARD_FACE_INNERCERTERROR                   ("24",20024010,"","この個人番号カードは利用できません。"),
    /**
     * From here through CARD_FACE_ENCRYPTRAMDOMERROR every entry has status "99" and the generic
     * message. The codes run from 20099010 to 20099150 in steps of 10, in declaration order.
     */
    CARD_FACE_SELECTAPBASICERROR               ("99",20099010,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_FACE_READAPBASICERROR                 ("99",20099020,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_FACE_SELECTPWERROR                    ("99",20099030,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_FACE_PWERROR                          ("99",20099040,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_FACE_SELECTINNERKEYERROR              ("99",20099050,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_FACE_READINNERKEYERROR                ("99",20099060,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_FACE_SELECTCERTKEYERROR               ("99",20099070,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_FACE_READCERTKEYERROR                 ("99",20099080,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_FACE_SELECTMNERROR                    ("99",20099090,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_FACE_READMNERROR                      ("99",20099100,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_FACE_SELECTBASICDATAERROR             ("99",20099110,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_FACE_READBASICDATAERROR               ("99",20099120,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_FACE_SELECTMNBASICCERTERROR           ("99",20099130,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_FACE_READMNBASICCERTERROR             ("99",20099140,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_FACE_ENCRYPTRAMDOMERROR               ("99",20099150,"","システムメンテナンス中です。もう一度初めからお手続きください。"),


    //JPKI認証関連
    CARD_JPKI_PWINCORRECT1                    ("00",30000010,"","署名用電子証明書のパスワードを正しく入力してください。次回間違えるとパスワードがロックされます。"),
    /**
     * PWINCORRECT2 to PWINCORRECT4 have identical text and differ only in their codes: 30000020,
     * 30000030 and 30000040.
     */
    CARD_JPKI_PWINCORRECT2                    ("00",30000020,"","署名用電子証明書のパスワードを正しく入力してください。"),
    CARD_JPKI_PWINCORRECT3                    ("00",30000030,"","署名用電子証明書のパスワードを正しく入力してください。"),
    CARD_JPKI_PWINCORRECT4                    ("00",30000040,"","署名用電子証明書のパスワードを正しく入力してください。"),
    CARD_JPKI_LOCK                            ("25",30025020,"","署名用電子証明書のパスワードがロックされました。公的個人認証サービスポータルサイトをご確認の上、パスワードロックの解除手続きを行ってください。"),
    CARD_JPKI_LOCKED                          ("25",30025010,"","署名用電子証明書のパスワードがロックされています。公的個人認証サービスポータルサイトをご確認の上、パスワードロックの解除手続きを行ってください。"),
    CARD_JPKI_AIDERROR                        ("20",30020010,"","この個人番号カードは利用できません。"),
    /**
     * Status "31" appears only on this entry in the whole table.
     */
    CARD_JPKI_TOKENERROR                      ("31",30031010,"","このカードは利用できません。カードが正しいかご確認ください。"),
    CARD_JPKI_SELECTPWERROR                   ("99",30099010,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_JPKI_PWERROR                         ("99",30099020,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_JPKI_SELECTCERTERROR                 ("99",30099030,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_JPKI_READCERTERROR                   ("99",30099040,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_JPKI_SELECTOWNERCERTERROR            ("99",30099050,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_JPKI_READOWNERCERTERROR              ("99",30099060,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_JPKI_CERTIFICATEERROR                ("99",30099070,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_JPKI_GETBASICDATAERROR               ("99",30099080,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_JPKI_READTOKENERROR                  ("99",30099090,"","システムメンテナンス中です。もう一度初めからお手続きください。"),

    //JPKIユーザ認証関連
    CARD_JPKIUSER_PWINCORRECT1                 ("00",30000010,"","利用者用電子証明書のパスワードを正しく入力してください。次回間違えるとパスワードがロックされます。"),
    /**
     * This entry and CARD_JPKIUSER_PWINCORRECT1 reuse 30000020 and 30000010 from
     * CARD_JPKI_PWINCORRECT2 and CARD_JPKI_PWINCORRECT1. An error code alone therefore cannot
     * identify the constant; compare the constants themselves when the two groups must be told
     * apart.
     */
    CARD_JPKIUSER_PWINCORRECT2                 ("00",30000020,"","利用者用署名用電子証明書のパスワードを正しく入力してください。"),
    /**
     * User-certificate lock entries use status "26", separate from the "25" of the CARD_JPKI lock
     * entries.
     */
    CARD_JPKIUSER_LOCK                         ("26",30026020,"","利用者用電子証明書のパスワードがロックされました。公的個人認証サービスポータルサイトをご確認の上、パスワードロックの解除手続きを行ってください。"),
    CARD_JPKIUSER_LOCKED                       ("26",30026010,"","利用者用電子証明書のパスワードがロックされています。公的個人認証サービスポータルサイトをご確認の上、パスワードロックの解除手続きを行ってください。"),
    /**
     * Continues the 30099xxx series after CARD_JPKI_READTOKENERROR (30099090) with the next step,
     * 30099100.
     */
    CARD_JPKIUSER_SELECTSKEYERROR              ("99",30099100,"","システムメンテナンス中です。もう一度初めからお手続きください。"),

    //カード暗号化関連
    CARD_UTILITY_DECRYPTDATAERROR             ("99",40099010,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    /**
     * All three encryption-utility failures reach the user as the generic maintenance message
     * under status "99".
     */
    CARD_UTILITY_ENCRYPTDATAERROR             ("99",40099020,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_UTILITY_SETPUBLICKEYERROR            ("99",40099030,"","システムメンテナンス中です。もう一度初めからお手続きください。"),

    /**
     * Within CARD_LICENSE the last digits step by 1 inside a block instead of by 10. The PIN1
     * entries use 50000010 to 50000016 and the PIN2 entries 50000020 to 50000026, with the status
     * code placed in digits four and five.
     */
    CARD_LICENSE_PW1INCORRECT1                ("00",50000010,"","PIN1パスワードを正しく入力してください。次回間違えるとパスワードがロックされます。"),
    CARD_LICENSE_PW1INCORRECT2                ("00",50000011,"","PIN1パスワードを正しく入力してください。"),
    CARD_LICENSE_PW1_SELECT_FILE_MF_FAILD     ("99",50099012,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_PW1_SELECT_FILE_EF_FAILD     ("99",50099013,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    /**
     * Unlike the CARD_FACE and CARD_JPKI lock texts, these PIN lock messages give no unlocking
     * procedure. They share status "21" with the CARD_FACE lock entries.
     */
    CARD_LICENSE_PW1_LOCKED                   ("21",50021014,"","PIN1パスワードがロックされています。"),
    CARD_LICENSE_PW1_LOCK                     ("21",50021015,"","PIN1パスワードがロックされました。"),
    /**
     * The "passwords do not match" entry keeps status "00", the same status as the retry-prompt
     * entries above it.
     */
    CARD_LICENSE_PW1_ERROR                    ("00",50000016,"","PIN1パスワードが一致しません。"),
    CARD_LICENSE_PW2INCORRECT1                ("00",50000020,"","PIN2パスワードを正しく入力してください。次回間違えるとパスワードがロックされます。"),
    CARD_LICENSE_PW2INCORRECT2                ("00",50000021,"","PIN2パスワードを正しく入力してください。"),
    CARD_LICENSE_PW2_SELECT_FILE_MF_FAILD     ("99",50099022,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_PW2_SELECT_FILE_EF_FAILD     ("99",50099023,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_PW2_LOCKED                   ("21",50021024,"","PIN2パスワードがロックされています。"),
    CARD_LICENSE_PW2_LOCK                     ("21",50021025,"","PIN2パスワードがロックされました。"),
    CARD_LICENSE_PW2_ERROR                    ("00",50000026,"","PIN2パスワードが一致しません。"),
    /**
     * The CONTENT, CONTENTMODIFY, READGAIJI, READGAIJIMODIFY and READSIGNATURE blocks each take
     * one tens value (50099030, 50099040 and so on up to 50099100). Inside a block the steps are
     * numbered 0 to 3: select DF, select EF, get data, data out of defined range.
     */
    CARD_LICENSE_CONTENT1_SELECT_FILE_DF1_FAILD ("99",50099030,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_CONTENT1_SELECT_FILE_EF_FAILD("99",50099031,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_CONTENT1_GETDATA_FAILD       ("99",50099032,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_CONTENT1_DATA_IS_OUFOFDEFINED("99",50099033,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_CONTENT2_SELECT_FILE_DF1_FAILD ("99",50099040,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_CONTENT2_SELECT_FILE_EF_FAILD("99",50099041,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_CONTENT2_GETDATA_FAILD       ("99",50099042,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_CONTENT2_DATA_IS_OUFOFDEFINED("99",50099043,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_CONTENTMODIFY1_SELECT_FILE_DF1_FAILD ("99",50099050,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_CONTENTMODIFY1_SELECT_FILE_EF_FAILD("99",50099051,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_CONTENTMODIFY1_GETDATA_FAILD ("99",50099052,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_CONTENTMODIFY1_DATA_IS_OUFOFDEFINED("99",50099053,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_CONTENTMODIFY2_SELECT_FILE_DF1_FAILD ("99",50099060,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_CONTENTMODIFY2_SELECT_FILE_EF_FAILD("99",50099061,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_CONTENTMODIFY2_GETDATA_FAILD ("99",50099062,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_CONTENTMODIFY2_DATA_IS_OUFOFDEFINED("99",50099063,"","システムメンテナンス中です。もう一度初めからお手続きください。"),

    /**
     * READPICTURE selects DF2 rather than DF1, and its block, 50099070 to 50099072, has no
     * out-of-range entry.
     */
    CARD_LICENSE_READPICTURE_SELECT_FILE_DF2_FAILD ("99",50099070,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_READPICTURE_SELECT_FILE_EF_FAILD("99",50099071,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_READPICTURE_GETDATA_FAILD       ("99",50099072,"","システムメンテナンス中です。もう一度初めからお手続きください。"),

    CARD_LICENSE_READGAIJI_SELECT_FILE_DF1_FAILD ("99",50099080,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_READGAIJI_SELECT_FILE_EF_FAILD("99",50099081,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_READGAIJI_GETDATA_FAILD       ("99",50099082,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_READGAIJI_DATA_IS_OUFOFDEFINED("99",50099083,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_READGAIJIMODIFY_SELECT_FILE_DF1_FAILD ("99",50099090,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_READGAIJIMODIFY_SELECT_FILE_EF_FAILD("99",50099091,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_READGAIJIMODIFY_GETDATA_FAILD       ("99",50099092,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_READGAIJIMODIFY_DATA_IS_OUFOFDEFINED("99",50099093,"","システムメンテナンス中です。もう一度初めからお手続きください。"),

    CARD_LICENSE_READSIGNATURE_SELECT_FILE_DF1_FAILD ("99",50099100,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_READSIGNATURE_SELECT_FILE_EF_FAILD("99",50099101,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_READSIGNATURE_GETDATA_FAILD       ("99",50099102,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_LICENSE_READSIGNATURE_DATA_IS_OUFOFDEFINED("99",50099103,"","システムメンテナンス中です。もう一度初めからお手続きください。"),

    /**
     * 50099200 stands outside the block numbering used by the entries above.
     */
    CARD_LICENSE_CODEEXCANGE_ERROR            ("99",50099200,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    /**
     * The CARD_LICENSE AID entry takes status "20" and ends in 201, apart from the numbered
     * blocks.
     */
    CARD_LICENSE_AIDERROR                      ("20",50020201,"","このカードは利用できません。カードが正しいかご確認ください。"),

    /**
     * CARD_RESIDENCE codes begin with 51, which keeps them apart from CARD_LICENSE's 50 while
     * reusing the same block-and-step layout for the last three digits.
     */
    CARD_RESIDENCE_AIDERROR                    ("20",51020000,"","このカードは利用できません。カードが正しいかご確認ください。"),
    CARD_RESIDENCE_SESSIONKEY_ACCESSS_ERROR    ("99",51099010,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_SESSIONKEY_GET_CHALLENGE_ERROR("99",51099011,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_SESSIONKEY_MUTUAL_AUTHENTICATE_ERROR("99",51099012,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_SESSIONKEY_TAMPERING_CHECK_ERROR("99",51099013,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    /**
     * Both password-mismatch entries use status "00" and a plain message with no lock warning,
     * unlike the CARD_LICENSE PIN entries.
     */
    CARD_RESIDENCE_SESSIONKEY_PWCHECK_ERROR   ("00",51000014,"","パスワードが一致しません"),
    CARD_RESIDENCE_VERIFYPIN_PWCHECK_ERROR    ("00",51000020,"","パスワードが一致しません"),
    CARD_RESIDENCE_VERIFYPIN_ACCESSCARD_ERROR("99",51099021,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    /**
     * READFRONTSIDE and READPICTURE number their steps 0 to 3: select, read binary, no data,
     * abnormal data. READCONTENT1 instead has five steps: select DF2, select EF, read binary,
     * encode, out of range.
     */
    CARD_RESIDENCE_READFRONTSIDE_SELECT_FILE_DF1_ERROR("99",51099030,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READFRONTSIDE_READ_BINARY_ERROR("99",51099031,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READFRONTSIDE_NO_DATA_ERROR("99",51099032,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READFRONTSIDE_DATA_ABNORMAL_ERROR("99",51099033,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READPICTURE_SELECT_FILE_DF1_ERROR("99",51099040,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READPICTURE_READ_BINARY_ERROR("99",51099041,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READPICTURE_NO_DATA_ERROR("99",51099042,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READPICTURE_DATA_ABNORMAL_ERROR("99",51099043,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READCONTENT1_SELECT_FILE_DF2_ERROR("99",51099050,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READCONTENT1_SELECT_FILE_EF_ERROR("99",51099051,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READCONTENT1_READ_BINARY_ERROR("99",51099052,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READCONTENT1_ENCODE_ERROR  ("99",51099053,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READCONTENT1_DATA_IS_OUFOFDEFINED("99",51099054,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    /**
     * READCONTENT2 has no select-EF step, so its four entries run from 51099060 to 51099063.
     */
    CARD_RESIDENCE_READCONTENT2_SELECT_FILE_DF2_ERROR("99",51099060,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READCONTENT2_READ_BINARY_ERROR("99",51099061,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READCONTENT2_ENCODE_ERROR  ("99",51099062,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READCONTENT2_DATA_IS_OUFOFDEFINED("99",51099063,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    /**
     * READSIGN selects DF3 and ends with the out-of-range step, 51099073.
     */
    CARD_RESIDENCE_READSIGN_SELECT_FILE_DF3_ERROR("99",51099070,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READSIGN_SELECT_FILE_EF_ERROR("99",51099071,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READSIGN_READ_BINARY_ERROR ("99",51099072,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_READSIGN_DATA_IS_OUFOFDEFINED("99",51099073,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    /**
     * Key encode, key decode and retail MAC failures share the 51099080 block as steps 0 to 2.
     */
    CARD_RESIDENCE_KEYENCODE_ERROR            ("99",51099080,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_KEYDECODE_ERROR            ("99",51099081,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    CARD_RESIDENCE_RETAILMAC_ERROR            ("99",51099082,"","システムメンテナンス中です。もう一度初めからお手続きください。"),
    /**
     * The semicolon closes the constant list; 51099090 is the last code declared.
     */
    CARD_RESIDENCE_NONE_SESSIONKEY_ERROR      ("99",51099090,"","システムメンテナンス中です。もう一度初めからお手続きください。");

	/**
	 * Every constant in the table passes an empty string here, so the field holds content only
	 * after setDetail is called.
	 */
	private String detail;
	/**
	 * An eight-digit value that is not unique across constants, because the CARD_JPKI and
	 * CARD_JPKIUSER password entries share codes.
	 */
	private int errorCode;
	/**
	 * The Japanese text shown to the user. Many constants share the same generic maintenance
	 * message.
	 */
	private String msg;
	/**
	 * Kept as a String so that leading zeros, as in "00", survive.
	 */
	private String statusCode;

	/**
	 * Java requires enum constructors to be private. It runs once per constant, in declaration
	 * order, when the enum class is initialised.
	 */
	private ENinshoCardExceptionType(String statusCode, int errorCode, String detail, String msg)
	{
		// The values are assigned through the public setters, so any logic later added to a setter
		// also applies to the initial values.
		this.setStatusCode(statusCode);
		this.setErrorCode(errorCode);
		this.setDetail(detail);
		this.setMsg(msg);
	}

	/**
	 * detail 取得
	 *
	 * @return detail
	 */
	public String getDetail()
	{
		// Returns the current value, which differs from the declared one if any code has called
		// setDetail.
		return this.detail;
	}
	/**
	 * errorCode 取得
	 *
	 * @return errorCode
	 */
	public int getErrorCode()
	{
		// Because codes repeat between constants, this value cannot serve as a unique lookup key
		// back to a constant.
		return this.errorCode;
	}
	/**
	 * msg 取得
	 *
	 * @return msg
	 */
	public String getMsg()
	{
		// Returns the message as currently stored, including any change made through setMsg.
		return this.msg;
	}
	/**
	 * statusCode 取得
	 *
	 * @return statusCode
	 */
	public String getStatusCode()
	{
		// Returns the two-character status, which callers can use to group entries such as the
		// "99" generic failures.
		return this.statusCode;
	}
	/**
	 * detail セット
	 *
	 * @param detail detail
	 */
	public void setDetail(String detail)
	{
		// Enum constants are single shared instances, so this write changes the detail for all
		// code in the process, and no synchronisation guards the field.
		this.detail = detail;
	}
	/**
	 * errorCode セット
	 *
	 * @param errorCode errorCode
	 */
	public void setErrorCode(int errorCode)
	{
		// Changing the code here can break the pattern in which digits four and five repeat the
		// status code.
		this.errorCode = errorCode;
	}
	/**
	 * msg セット
	 *
	 * @param msg msg
	 */
	public void setMsg(String msg)
	{
		// Replaces the message for every later user of this constant.
		this.msg = msg;
	}
	/**
	 * statusCode セット
	 *
	 * @param statusCode statusCode
	 */
	public void setStatusCode(String statusCode)
	{
		// Updating the status alone leaves the status digits inside errorCode unchanged.
		this.statusCode = statusCode;
	}
}
