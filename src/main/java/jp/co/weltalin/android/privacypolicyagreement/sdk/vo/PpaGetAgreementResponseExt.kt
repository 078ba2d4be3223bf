/*
 * True when any agreement has status AGREE; an empty list yields false.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.vo

/**
 * 取得したオブジェクトからすでに同意済みか否かを取得します。
 *
 * AGREEになるものが1つでもあれば、trueとします。
 */
internal fun PpaGetAgreementResponse.isAgree() = agreements.any {
    it.status == PpaAgreementStatus.AGREE
}
