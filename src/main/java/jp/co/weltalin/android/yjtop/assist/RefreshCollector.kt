/*
 * Per refresh signal, refreshes the cookie session when logged in, then calls update(refresh =
 * true).
 */
package jp.co.weltalin.android.yjtop.assist

import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.rx2.await

internal class RefreshCollector(
    private val viewModel: AssistViewModel
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        if (viewModel.loginService.isLoggedIn) {
            // Awaiting on the IO dispatcher makes update wait for this; an error here throws and
            // skips update.
            withContext(viewModel.ioDispatcher) {
                viewModel.loginService
                    .refreshCookieSession(false)
                    .await()
            }
        }
        viewModel.update(refresh = true)
    }
}
