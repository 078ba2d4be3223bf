/*
 * Builds the follow-list Compose UI by passing FollowListScreen callbacks that route back into the
 * activity: up navigation, opening a theme, login, error dialogs and logging. Each callback is a
 * companion function that receives the activity explicitly. It reaches the activity's private
 * logger and dialog through FollowListActivity's companion accessors.
 */
package jp.co.weltalin.android.yjtop.follow

import androidx.compose.runtime.Composable
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.domain.bucket.SearchThemeDetailBucket
import jp.co.weltalin.android.yjtop.domain.model.FollowTheme
import jp.co.weltalin.android.yjtop.follow.compose.FollowListScreen
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowScreenLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

internal class FollowListContent(
    private val activity: FollowListActivity
) {

    @Composable
    fun renderContent() {
        FollowListScreen(
            onBackClick = { navigateUp(activity) },
            onThemeClick = { position, theme -> onThemeClick(activity, position, theme) },
            onNavigateToLogin = { openLogin(activity) },
            onNavigateErrorDialog = { title, message -> showError(activity, title, message) },
            onSendFollowListViewLog = { follows -> onFollowsChanged(activity, follows) },
            onSendFollowButtonEventLog = { isFollowing, position, themeId -> logThemeAction(isFollowing, position, themeId) }
        )
    }

    companion object {
        private fun navigateUp(activity: FollowListActivity) {
            // Routed through onSupportNavigateUp so the navigation click is logged as well.
            activity.onSupportNavigateUp()
        }

        private fun logThemeAction(isFollowing: Boolean, position: Int, themeId: String) {
            // Unlike the other logs, this is sent through the static ServiceLogger2.log rather
            // than the activity's logger instance.
            ServiceLogger2.log(FollowScreenLogger.ThemeAction.create(isFollowing, position, themeId))
        }

        private fun onThemeClick(activity: FollowListActivity, position: Int, theme: jp.co.weltalin.android.yjtop.domain.model.FollowTheme) {
            // The click is logged with the list position and theme id before navigating.
            FollowListActivity.presenterOf(activity).logClick(activity.getScreen().navigationEvent().themeClick(position, theme.id))
            // If either the MAIN or CONTROL bucket is active, the theme's search detail URL opens
            // in the browser. Otherwise the native ThemeDetailActivity opens with only the theme
            // id.
            if (activity.presenterFactory.bucketService2.isActive(SearchThemeDetailBucket.MAIN) ||
                activity.presenterFactory.bucketService2.isActive(SearchThemeDetailBucket.CONTROL)
            ) {
                activity.startActivity(BrowserIntents.createIntent(activity, theme.searchThemeDetailUrl))
            } else {
                ThemeDetailActivity.start(activity, theme.id)
            }
        }

        private fun openLogin(activity: FollowListActivity) {
            // Passes the fixed request code 1 and null as the third argument.
            DomainRegistry.getInstance().loginService.startLogin(activity, 1, null)
        }

        private fun showError(activity: FollowListActivity, title: String?, message: String) {
            FollowListActivity.showDialog(activity, title, message)
        }

        private fun onFollowsChanged(activity: FollowListActivity, follows: List<String>) {
            // Every change to the followed list resends the load event carrying the current list
            // of follows.
            FollowListActivity.presenterOf(activity).logView(activity.getScreen().loadEvent().changed(follows))
        }
    }
}
