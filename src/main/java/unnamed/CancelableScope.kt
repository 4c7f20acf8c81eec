package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel as cancelScope

class CancelableScope(override val coroutineContext: CoroutineContext) : CoroutineScope {
    fun cancel() {
        // The scope cancel extension throws when the context holds no Job; exceptions are
        // swallowed so this never throws. create() gives the scope a Job, so its coroutines stop.
        try {
            // Aliased so the CoroutineScope extension is called instead of this member
            cancelScope()
        }catch (ignored: Exception) {
        }
    }


    companion object {
        fun create() = CancelableScope(SupervisorJob() + Dispatchers.Default)
    }
}
