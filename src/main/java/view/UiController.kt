package view

import android.app.Activity
import android.app.AlertDialog
import rewarded.RewardedVideoController
import s4.LocalizedStrings
import unlock.UnlockScreens
import yo.lib.mp.model.ad.RewardedVideoResult

/** The screen's Android side: the dialogs it opens over the landscape. */
class UiController(private val screen: YoWindowScreen, private val activity: Activity) {
    private val dialogController = DialogController()

    fun getDialogController(): DialogController = dialogController

    inner class DialogController {
        /**
         * A dialog that offers a rewarded video for a locked feature. It opens as soon as the
         * caller has set it up, and is an open panel of the screen until it is dismissed.
         */
        fun createRewardedDialog(title: String, message: String, source: Int): RewardedDialog {
            val dialog = RewardedDialog(title, message, source)
            // Posted so that the caller can call the setters first; a setter called after the post
            // has run changes nothing.
            screen.threadController.post { dialog.open() }
            return dialog
        }
    }

    /**
     * Asks whether to watch a rewarded video; watching starts the ad network's video and hands its
     * result on. The default buttons are Close and Full version (the purchase screen).
     */
    inner class RewardedDialog(private val title: String, private val message: String, private val source: Int) {
        private var watchVideoEnabled = false
        /**
         * The positive button shows this label only when watching is enabled.
         */
        private var watchVideoLabel = LocalizedStrings.translate("Watch video")
        private var defaultButtons = false
        private var cancelable = true
        private var closeButtonVisible = true
        private var fullVersionButtonVisible = true
        private var onRewardedVideoResult: ((RewardedVideoResult) -> Unit)? = null
        private var onDismiss: (() -> Unit)? = null

        fun setWatchVideoEnabled(value: Boolean) {
            watchVideoEnabled = value
        }

        fun setWatchVideoLabel(value: String) {
            watchVideoLabel = value
        }

        fun addDefaultButtons() {
            defaultButtons = true
        }

        fun setCancelable(value: Boolean) {
            cancelable = value
        }

        fun setCloseButtonVisible(value: Boolean) {
            closeButtonVisible = value
        }

        fun setFullVersionButtonVisible(value: Boolean) {
            fullVersionButtonVisible = value
        }

        fun setOnRewardedVideoResult(block: (RewardedVideoResult) -> Unit) {
            onRewardedVideoResult = block
        }

        fun setOnDismiss(block: () -> Unit) {
            onDismiss = block
        }

        internal fun open() {
            val builder = AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
            if (watchVideoEnabled) {
                builder.setPositiveButton(watchVideoLabel) { _, _ -> watchVideo() }
            }
            // Close and Full version appear only after addDefaultButtons, and each can still be
            // hidden on its own.
            if (defaultButtons && closeButtonVisible) {
                // With a null listener, the button only dismisses the dialog.
                builder.setNegativeButton(LocalizedStrings.translate("Close"), null)
            }
            if (defaultButtons && fullVersionButtonVisible) {
                builder.setNeutralButton(LocalizedStrings.translate("Full version")) { _, _ ->
                    UnlockScreens.openUnlock(activity, source, -1)
                }
            }
            val dialog = builder.create()
            // Every dismissal, whether by a button, by back or by cancelling, closes the panel
            // once. This balances onPanelOpen below.
            dialog.setOnDismissListener {
                screen.onPanelClose()
                onDismiss?.invoke()
            }
            dialog.show()
            // Counted after show; the dismiss listener brings the count back down.
            screen.onPanelOpen()
        }

        private fun watchVideo() {
            // Each tap makes a fresh controller. It is disposed once its video finishes, before
            // the result is handed on.
            val controller = RewardedVideoController(activity)
            controller.viewModel.onFinish.add { result ->
                controller.dispose()
                onRewardedVideoResult?.invoke(result)
            }
            controller.start()
        }
    }
}
