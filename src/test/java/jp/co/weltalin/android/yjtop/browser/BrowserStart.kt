package jp.co.weltalin.android.yjtop.browser

import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils

/** The app's first start done (terms agreed, the splash's check run): the browser screen then opens its link. */
fun startChecked() {
    AgreementUtils.agree(ApplicationProvider.getApplicationContext())
    DomainRegistry.getInstance().preferenceRepositories.startup().setStartupChecked(true)
}
