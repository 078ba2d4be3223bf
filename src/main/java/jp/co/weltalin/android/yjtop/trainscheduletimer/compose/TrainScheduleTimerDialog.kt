/*
 * Shows a modal dialog for saving a train schedule timer, with content chosen by a
 * TrainScheduleTimerDialogState that the caller owns. TrainScheduleTimerDialog is the entry point:
 * for GONE it composes nothing; otherwise it opens a Compose Dialog window and picks one of four
 * content composables for LOADING, SUCCESS, LOGIN_PROMOTION or ERROR. None of these composables
 * keeps state. They only report taps through onCloseClick and onLoginClick, so the dialog closes
 * or moves on only when the caller changes dialogState. The loading, success and error variants
 * share one 324 dp shadowed card, while the login prompt gets its width from its image. Each
 * variant and button has a testTag so UI tests can find it.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.SpinnerScreen
import jp.co.weltalin.android.yjtop.common.ui.compose.SuccessAnimation
import jp.co.weltalin.shared.data.trainscheduletimer.model.TrainScheduleTimerDialogState

/**
 * Renders one frame of the dialog flow from dialogState alone. The caller must recompose it with a
 * new state to advance from loading to success or error, or to hide it with GONE.
 */
@Composable
fun TrainScheduleTimerDialog(
    successText: String,
    onCloseClick: () -> Unit,
    onLoginClick: () -> Unit,
    dialogState: TrainScheduleTimerDialogState,
) {
    // Because GONE skips the Dialog call entirely, moving to GONE takes the window out of
    // composition instead of leaving an empty window open.
    if (dialogState != TrainScheduleTimerDialogState.GONE) {
        // onDismissRequest fires on back press or a tap outside the window. For LOADING, SUCCESS
        // and ERROR it does nothing, so the error dialog closes only through its own button, and
        // loading or success stay until the caller changes the state.
        Dialog(
            onDismissRequest = {
                // Only the login promotion can be dismissed from outside the dialog
                if (dialogState == TrainScheduleTimerDialogState.LOGIN_PROMOTION) {
                    onCloseClick()
                }
            }
        ) {
            // A state value that none of these branches matches still opens the Dialog window, but
            // with no content inside it.
            when (dialogState) {
                TrainScheduleTimerDialogState.LOADING -> TrainScheduleTimerDialogLoading()
                TrainScheduleTimerDialogState.SUCCESS -> TrainScheduleTimerDialogSuccess(successText)
                TrainScheduleTimerDialogState.LOGIN_PROMOTION -> TrainScheduleTimerDialogLogin(
                    onCancelClick = onCloseClick,
                    onLoginClick = onLoginClick
                )
                // The error button reuses onCloseClick, the same callback as the login cancel
                // button and the outside dismissal. The caller therefore gets the same signal from
                // all three.
                TrainScheduleTimerDialogState.ERROR -> TrainScheduleTimerDialogError(
                    onClick = onCloseClick
                )
                else -> Unit
            }
        }
    }
}

/**
 * Card with a spinner and a fixed saving message, shown while the save is in progress; it has no
 * buttons.
 */
@Composable
fun TrainScheduleTimerDialogLoading() {
    // requiredWidth forces 324 dp even when the dialog window offers less room. The two shadows
    // layer a wide, darker shadow (14 dp) over a tight, fainter one (4 dp). Padding comes after
    // background, so the background also fills the padded edge.
    Column(
        modifier = Modifier
            .testTag("loadingDialog")
            .requiredWidth(324.dp)
            .shadow(
                elevation = 14.dp,
                ambientColor = Color(0x3D000000),
                spotColor = Color(0x3D000000)
            )
            .shadow(
                elevation = 4.dp,
                ambientColor = Color(0x08000000),
                spotColor = Color(0x08000000)
            )
            .background(AppTheme.colors.backgroundElevated, RoundedCornerShape(4.dp))
            .padding(
                start = 8.dp,
                top = 20.dp,
                end = 8.dp,
                bottom = 12.dp
            ),
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The spinner gets the card's own background color so its box does not show as a separate
        // patch on the card.
        SpinnerScreen(
            modifier = Modifier.requiredSize(36.dp),
            backgroundColor = AppTheme.colors.backgroundElevated
        )
        Text(
            text = "保存しています..",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 22.sp,
            color = AppTheme.colors.textPrimary
        )
    }
}

/**
 * Same card as the loading variant, with the caller's successText in place of the fixed message,
 * so switching from LOADING to SUCCESS keeps the card's size and position.
 */
@Composable
fun TrainScheduleTimerDialogSuccess(
    text: String,
) {
    Column(
        modifier = Modifier
            .testTag("successDialog")
            .requiredWidth(324.dp)
            .shadow(
                elevation = 14.dp,
                ambientColor = Color(0x3D000000),
                spotColor = Color(0x3D000000)
            )
            .shadow(
                elevation = 4.dp,
                ambientColor = Color(0x08000000),
                spotColor = Color(0x08000000)
            )
            .background(AppTheme.colors.backgroundElevated, RoundedCornerShape(4.dp))
            .padding(
                start = 8.dp,
                top = 20.dp,
                end = 8.dp,
                bottom = 12.dp
            ),
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The animation fills the spinner's 36 dp slot, so the text below it does not move when
        // the state changes.
        SuccessAnimation(
            modifier = Modifier.requiredSize(36.dp),
            backgroundColor = AppTheme.colors.backgroundElevated,
        )
        Text(
            text = text,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 22.sp,
            color = AppTheme.colors.textPrimary
        )
    }
}

/**
 * Asks the user to log in before a station can be registered; login and cancel are handed straight
 * to the caller's callbacks.
 */
@Composable
fun TrainScheduleTimerDialogLogin(
    onCancelClick: () -> Unit,
    onLoginClick: () -> Unit,
) {
    // There is no width modifier here: the width comes from the 292 dp image plus 16 dp padding on
    // each side of the inner column, which gives 324 dp, the same width as the other cards. This
    // card uses 2 dp corners and no shadow.
    Column(
        modifier = Modifier
            .testTag("loginDialog")
            .background(AppTheme.colors.backgroundElevated, RoundedCornerShape(2.dp))
            .padding(top = 24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "駅を登録するには\nログインが必要です",
            style = TextStyle(
                color = AppTheme.colors.textPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp,
            )
        )
        // The horizontal padding here also sets the inset of both buttons, since they fill this
        // column's width.
        Column(
            modifier = Modifier.padding(
                start = 16.dp,
                top = 8.dp,
                end = 16.dp,
                bottom = 8.dp
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.Top),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A fixed 292 by 134 dp size keeps the image from scaling with the drawable's own
            // size, and this width sets the card's width.
            Image(
                painter = painterResource(id = R.drawable.train_login_promo),
                contentDescription = "train login promo",
                modifier = Modifier
                    .requiredWidth(292.dp)
                    .requiredHeight(134.dp),
            )

            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The whole 40 dp row, not just its label, takes the tap. clickable comes after
                // background, so the press ripple draws over the primary color.
                Box(
                    modifier = Modifier
                        .requiredHeight(40.dp)
                        .fillMaxWidth()
                        .background(AppTheme.colors.primary, RoundedCornerShape(4.dp))
                        .clickable {
                            onLoginClick()
                        }
                        .testTag("dialog login"),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "ログインして登録する",
                        modifier = Modifier.padding(start = 14.dp, end = 14.dp),
                        style = TextStyle(
                            color = AppTheme.colors.textOnColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            lineHeight = 18.sp,
                        )
                    )
                }
                // The cancel row has no background, which sets it apart from the filled login
                // button. A tap on it calls onCancelClick, which is the caller's onCloseClick.
                Box(
                    modifier = Modifier
                        .requiredHeight(40.dp)
                        .fillMaxWidth()
                        .clickable {
                            onCancelClick()
                        }
                        .testTag("dialog cancel"),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "キャンセル",
                        modifier = Modifier.padding(start = 14.dp, end = 14.dp),
                        style = TextStyle(
                            color = AppTheme.colors.textSecondary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            lineHeight = 18.sp,
                        )
                    )
                }
            }
        }
    }
}

/**
 * Card shown when the save fails. It explains possible causes and offers one close button that
 * calls onClick.
 */
@Composable
fun TrainScheduleTimerDialogError(
    onClick: () -> Unit
) {
    // Its padding is 12/14/12/12 dp, unlike the 8/20/8/12 of the other cards, and its children use
    // plain Top arrangement. Spacing comes from the inner column's own padding instead.
    Column(
        modifier = Modifier
            .testTag("errorDialog")
            .requiredWidth(324.dp)
            .shadow(
                elevation = 14.dp,
                ambientColor = Color(0x3D000000),
                spotColor = Color(0x3D000000)
            )
            .shadow(
                elevation = 4.dp,
                ambientColor = Color(0x08000000),
                spotColor = Color(0x08000000)
            )
            .background(AppTheme.colors.backgroundElevated, RoundedCornerShape(4.dp))
            .padding(
                start = 12.dp,
                top = 14.dp,
                end = 12.dp,
                bottom = 12.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The alert icon is tinted with the text color, so it follows the theme whatever colors
        // the drawable has.
        Icon(
            painter = painterResource(id = R.drawable.trainschedule_timer_alert),
            contentDescription = "done",
            modifier = Modifier.requiredSize(36.dp),
            tint = AppTheme.colors.textPrimary
        )
        Column(
            modifier = Modifier.padding(
                top = 16.dp,
                bottom = 20.dp
            ),
            verticalArrangement = Arrangement.spacedBy(
                4.dp,
                Alignment.Top
            ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "保存に失敗しました",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = AppTheme.colors.textPrimary,
                lineHeight = 22.sp,
                textAlign = TextAlign.Center
            )
            // The explicit line breaks fix where the three-line explanation wraps, rather than
            // leaving it to the card's width.
            Text(
                text = "通信環境、サーバーの状態、端末時刻の\n設定状況など、なんらかの理由により\n設定ができませんでした",
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                color = AppTheme.colors.textPrimary,
                lineHeight = 16.sp,
                textAlign = TextAlign.Center
            )
        }
        // clip comes before clickable so the press ripple stays inside the 4 dp rounded corners.
        // requiredHeightIn sets only a 40 dp minimum, so the button can grow if the label needs
        // more height. Horizontal padding last insets the label inside the border.
        Box(
            modifier = Modifier
                .testTag("close")
                .fillMaxWidth()
                .clip(RoundedCornerShape(4.dp))
                .clickable {
                    onClick()
                }
                .border(
                    1.dp,
                    AppTheme.colors.border,
                    RoundedCornerShape(4.dp)
                )
                .requiredHeightIn(min = 40.dp)
                .background(AppTheme.colors.backgroundElevated, RoundedCornerShape(4.dp))
                .padding(
                    start = 14.dp,
                    end = 14.dp,
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "閉じる",
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = AppTheme.colors.textSecondary,
                lineHeight = 18.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
