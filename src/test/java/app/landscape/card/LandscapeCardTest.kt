/*
 * Robolectric tests of the landscape card dialog, each starting LandscapeCardDialogActivity with a
 * landscape id in its intent, draining the main looper and then driving menus, dialogs, buttons
 * and list rows. Checks go against views, the activity's result intent, toasts and the state of
 * shared singleton servers and controllers, which tests preset and tearDown resets after every
 * test. A user's own landscape is written as a manifest file under the app's files folder and
 * passed as its file URI. The card's view model is reached through the fragment found by the
 * activity's TAG, so tests can act on it directly.
 */
package app.landscape.card

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import cardmodel.LandscapeCardViewModel
import commentsserver.CommentsServer
import landscapeserver.LandscapeServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import rewarded.RewardedVideoController
import signin.SignInService
import yo.app.R
import yo.host.ui.landscape.card.LandscapeCardDialogActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LandscapeCardTest {
    /**
     * Hands back only the activity; tests that must recreate the card call start and keep the
     * controller.
     */
    private fun open(landscapeId: String): LandscapeCardDialogActivity = start(landscapeId).get()

    private fun start(landscapeId: String): ActivityController<LandscapeCardDialogActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), LandscapeCardDialogActivity::class.java)
            .putExtra("landscapeId", landscapeId)
        // setup takes the activity through create, start and resume, so the card is showing before
        // the first idle.
        val controller = Robolectric.buildActivity(LandscapeCardDialogActivity::class.java, intent).setup()
        // Drains work the card posted while starting, so loaded titles, covers and comments are in
        // the views before any assertion.
        idle()
        return controller
    }

    /**
     * Runs every task due on the main looper now, without moving the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A landscape of the user's own, in a folder, as the second card. */
    private fun localLandscape(manifest: String): String {
        // Every call writes the same folder, so a second manifest in one test replaces the first.
        val folder = File(RuntimeEnvironment.getApplication().filesDir, "landscapes/mine")
        // The folder must exist before writeText, which would otherwise throw.
        folder.mkdirs()
        File(folder, "manifest.json").writeText(manifest)
        // The URI string is the landscape id; the deletion test parses its path back to check that
        // the folder is gone.
        return folder.toURI().toString()
    }

    private fun viewModel(activity: LandscapeCardDialogActivity): LandscapeCardViewModel =
        ViewModelProvider(activity.supportFragmentManager.findFragmentByTag(LandscapeCardDialogActivity.TAG)!!)[LandscapeCardViewModel::class.java]

    /**
     * The dialog most recently shown anywhere in this test, so it must be read right after the
     * click that opens it.
     */
    private fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @After
    fun tearDown() {
        CommentsServer.clear()
        SignInService.signOut()
        // Tests that change the rewarded result set it back here to 2, so the next test starts
        // from the same answer.
        RewardedVideoController.nextResultId = 2
        // Lets go of answers held by a test that set holdAnswers, so none stays pending into the
        // next test.
        LandscapeServer.releaseAnswers()
    }

    /** Lays the whole list out, so that every row has a view. */
    private fun layoutTall(list: RecyclerView) {
        // At 20000 pixels high every row is bound; findViewHolderForAdapterPosition gives null for
        // rows that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 320, 20000)
    }

    @Test
    fun cardShowsTheCoverTitleAndInfo() {
        val activity = open("village")
        assertNotNull(activity.findViewById<ImageView>(R.id.cover_view_image).drawable)
        assertEquals("Village", activity.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Village", activity.supportActionBar!!.title)
        assertEquals("Landscape \"village\", 14 actions", activity.findViewById<TextView>(R.id.server_info_text).text.toString())
    }

    @Test
    fun toolbarAndSurpriseMenusRunTheirItems() {
        val activity = open("village")
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        assertEquals("Share", menu.findItem(16).title)
        assertEquals("Surprise", menu.findItem(2).title)

        shadowOf(activity).clickMenuItem(2)
        // The Surprise item opens a list dialog; choosing its entry 2 finishes the card with
        // surpriseId "winter".
        shadowOf(latestDialog()).clickOnItem(2)
        assertTrue(activity.isFinishing)
        assertEquals("winter", shadowOf(activity).resultIntent.getStringExtra("surpriseId"))

        // The first card is finishing, so a fresh one is opened to check menu item 1.
        val second = open("village")
        shadowOf(second).clickMenuItem(1)
        assertEquals(Activity.RESULT_OK, shadowOf(second).resultCode)
        assertEquals("village", shadowOf(second).resultIntent.getStringExtra("landscapeId"))
    }

    @Test
    fun shareWaitsForTheCoverThenHandsItOut() {
        // With answers held the cover is not loaded yet, so Share has to wait.
        LandscapeServer.holdAnswers = true
        val activity = open("village")
        shadowOf(activity).clickMenuItem(16)
        // The second click comes while the first still waits; the checks below see progress
        // showing and no chooser started yet.
        shadowOf(activity).clickMenuItem(16)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress_view).visibility)
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        LandscapeServer.releaseAnswers()
        idle()
        // The started intent is a chooser whose EXTRA_INTENT is the send intent carrying the PNG
        // stream.
        val send = shadowOf(activity).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        assertTrue(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.path!!.endsWith("village.png"))
    }

    @Test
    fun viewModelDialogsConfirmActBindAndAskTheName() {
        val activity = open("village")
        shadowOf(activity).clickMenuItem(16777216)
        // Entry 0 of that dialog copies the landscape id to the clipboard and toasts "Copied".
        shadowOf(latestDialog()).clickOnItem(0)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("village", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(R.id.binding_property).performClick()
        // Entry 1 of the binding dialog writes "home" as location into the info's custom JSON.
        shadowOf(latestDialog()).clickOnItem(1)
        assertEquals("home", viewModel(activity).landscapeItem.value!!.info!!.customJson.getString("location"))

        activity.findViewById<EditText>(R.id.comment_edit).setText("Lovely")
        activity.findViewById<Button>(R.id.comment_publish).performClick()
        // Publishing before sign-in asks for a name in a dialog whose view is the EditText.
        val nameDialog = latestDialog()
        (shadowOf(nameDialog).view as EditText).setText("Ann")
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Ann", CommentsServer.commentsOf("village").single().author.name)
    }

    @Test
    fun deletingAskedAndConfirmedToastsAndFinishesWithAResult() {
        val id = localLandscape("""{"name": "Mine", "actions": []}""")
        val activity = open(id)
        shadowOf(activity).clickMenuItem(65536)
        val dialog = latestDialog()
        assertEquals("Delete the landscape?", shadowOf(dialog).message.toString())
        // The positive button confirms; the deletion, toast and result only appear after the idle.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Landscape deleted", ShadowToast.getTextOfLatestToast())
        assertFalse(File(android.net.Uri.parse(id).path!!).exists())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("deleted", false))
    }

    @Test
    fun switchesSetTheLandscapeSettingsAndAreNotAddedTwice() {
        val activity = open("village")
        val switches = activity.findViewById<ViewGroup>(R.id.switch_container)
        assertEquals(2, switches.childCount)
        (switches.getChildAt(0) as CompoundButton).isChecked = true
        // The info object is read once here and checked again after the action, so the later check
        // sees that same object changed.
        val info = viewModel(activity).landscapeItem.value!!.info!!
        assertTrue(info.getBoolean("show_nav_graph"))

        // Selecting action 1 binds the card again; the container must still hold two switches and
        // the setting goes back to false.
        viewModel(activity).onActionSelected(1)
        idle()
        assertEquals(2, switches.childCount)
        assertFalse(info.getBoolean("show_nav_graph"))
    }

    @Test
    fun commentsLoadMoreReplyAndSignIn() {
        // Fifteen comments make the first page of 10 shorter than the list, so the load-more
        // button appears.
        repeat(15) { CommentsServer.post("village", "Bob", "Comment $it", null) {} }
        idle()
        val activity = open("village")
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Adapter 1 of the concat adapter holds the comment rows, after the header adapter.
        val comments = (list.adapter as ConcatAdapter).adapters[1]
        assertEquals(10, comments.itemCount)
        // The button is a list row, so the list must be laid out before it can be found and
        // clicked.
        layoutTall(list)
        activity.findViewById<Button>(R.id.load_more_button).performClick()
        idle()
        assertEquals(15, comments.itemCount)

        val login = activity.findViewById<Button>(R.id.login_button)
        assertEquals(View.VISIBLE, login.visibility)
        login.performClick()
        assertTrue(SignInService.isSignInPending)
        // Completes the pending sign-in as "Ann", which is then the reply's author.
        SignInService.completeSignIn("Ann")
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.logout_button).visibility)

        // Sign-in changes rows, so the list is laid out again before a row is looked up.
        layoutTall(list)
        // Position 1 is the first comment's row, as the parentHex check below confirms.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<Button>(R.id.comment_reply).performClick()
        idle()
        assertEquals("Reply to Bob", activity.findViewById<TextView>(R.id.reply_label).text.toString())
        activity.findViewById<EditText>(R.id.reply_edit).setText("Thanks")
        activity.findViewById<Button>(R.id.reply_send).performClick()
        idle()
        val reply = CommentsServer.commentsOf("village").last()
        assertEquals("Ann", reply.author.name)
        assertEquals(CommentsServer.commentsOf("village")[0].hex, reply.parentHex)
    }

    @Test
    fun rewardedVideoUnlocksAPaidLandscape() {
        val activity = open(localLandscape("""{"name": "Paid", "paid": true, "actions": []}"""))
        // A paid landscape shows Unlock in the toolbar and the video panel instead of the action
        // button.
        assertEquals("Unlock", activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(LandscapeCardViewModel.ID_UNLOCK).title)
        val panel = activity.findViewById<View>(R.id.rewarded_video_panel)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.action_button).visibility)

        // The next video answers with result id 1, after which the panel hides, the action button
        // shows and the unlock toast appears.
        RewardedVideoController.nextResultId = 1
        activity.findViewById<View>(R.id.rewarded_video_button).performClick()
        idle()
        assertEquals(View.GONE, panel.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.action_button).visibility)
        assertEquals("Landscape unlocked", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rotatedCardAnswersItsMenus() {
        // The card's view model outlives the rotation, and the old card must answer none of its requests.
        val controller = start(localLandscape("""{"name": "Mine", "actions": []}"""))
        // The recreated card shares the view model, and its menus must still open the delete
        // dialog.
        controller.recreate()
        idle()
        shadowOf(controller.get()).clickMenuItem(16777216)
        shadowOf(controller.get()).clickMenuItem(65536)
        assertEquals("Delete the landscape?", shadowOf(latestDialog()).message.toString())
    }

    @Test
    fun headerBoundAgainKeepsOneCoverAndServerInfo() {
        repeat(15) { CommentsServer.post("village", "Bob", "Comment $it", null) {} }
        idle()
        val activity = open("village")
        // Scrolled far down the comments and back, the list binds its header again.
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // At 400 pixels only part of the list fits, so scrolling takes the header off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 320, 400)
        // Forty steps of 100 pixels down and back bring the header back into view, so it is bound
        // again.
        repeat(40) { list.scrollBy(0, 100) }
        repeat(40) { list.scrollBy(0, -100) }
        // Binding the header again must not add a second cover or server info view to their
        // containers.
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.cover_container).childCount)
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.server_info_container).childCount)
    }
}
