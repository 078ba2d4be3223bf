package jp.co.weltalin.android.haas.agoop.util

import jp.co.weltalin.android.haas.core.util.BaseServiceType

/** A job of the network-quality logging part. */
interface AgoopServiceType : BaseServiceType
