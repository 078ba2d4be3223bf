package jp.co.weltalin.android.haas.storevisit.common.util

import jp.co.weltalin.android.haas.core.util.BaseServiceType

/** A job of the store-visit part. */
interface SvServiceType : BaseServiceType
