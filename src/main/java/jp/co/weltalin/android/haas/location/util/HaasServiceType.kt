package jp.co.weltalin.android.haas.location.util

import jp.co.weltalin.android.haas.core.util.BaseServiceType

/** A job of the location logging (HaaS) part. */
interface HaasServiceType : BaseServiceType
