package pi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import yo.ui.YoActivityCallbackListener
import z8.ModelAccess

/**
 * The app's screens: [doCreateActivity] runs once the model is ready, and [doDestroyActivity] only
 * if it ran. The activity's start and stop are relayed by [callbackListener] from then on.
 */
abstract class BaseActivity(private val access: ModelAccess) : AppCompatActivity() {
    private var created = false
    /**
     * -1 means none. A request started with code -1 therefore reads as no request.
     */
    private var pendingRequestCode = -1
    /**
     * Lazy, so onCreate can register it as an observer before anything else touches it.
     */
    val callbackListener by lazy { YoActivityCallbackListener(lifecycle) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(callbackListener)
        access.whenReady {
            // whenReady may call back after the activity is gone; then nothing is created and
            // doDestroyActivity is skipped.
            if (!isDestroyed) {
                doCreateActivity(savedInstanceState)
                created = true
                callbackListener.setActive(true)
            }
        }
    }

    protected open fun doCreateActivity(savedInstanceState: Bundle?) {}

    protected open fun doDestroyActivity() {}

    override fun onDestroy() {
        // Deactivated before doDestroyActivity tears the screen down.
        callbackListener.setActive(false)
        if (created) doDestroyActivity()
        super.onDestroy()
    }

    fun isCreated() = created

    /** Whether a request this activity started is waiting for its result. */
    fun isRequestCodeActual() = pendingRequestCode != -1

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        pendingRequestCode = requestCode
        super.startActivityForResult(intent, requestCode, options)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result clears the request, whatever its code.
        pendingRequestCode = -1
        super.onActivityResult(requestCode, resultCode, data)
    }
}
