/*
 * Empty marker interface that BridgeResponse, DataResponse and the other reply classes implement.
 */
package jp.co.weltalin.android.minp.bridge.model.response

interface BridgeResponseInterface
