package jp.co.weltalin.android.yjtop.application.ads

import android.os.Bundle

/** What a Google ad request hands the ad's mediation adapter or custom event: its class and its extras. */
class AdRequestExtras(val adapterClass: Class<*>, val extras: Bundle)
