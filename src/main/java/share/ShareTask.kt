package share

import android.content.Intent
import rs.core.task.Task

/** Makes the intent that shares a landscape; [resultIntent] is null when it failed. */
abstract class ShareTask : Task() {
    var resultIntent: Intent? = null
        /**
         * Only ShareTask subclasses set the intent; other code only reads it.
         */
        protected set
}
