package yo.host.ui.landscape

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import host.AppHost
import qa.LandscapeOrganizerViewModel

/** Makes the organizer's view-model with the landscapes the app ships (the folders of `landscape/`). */
object OrganizerViewModelFactory {
    @JvmStatic
    fun create(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // A missing folder lists as null, read as no landscapes.
            val names = AppHost.instance().context.assets.list("landscape").orEmpty()
            // Cutting at '/' and dropping repeats gives one id per folder, e.g. "town" becomes
            // "landscape/town".
            return LandscapeOrganizerViewModel(names.map { "landscape/" + it.substringBefore('/') }.distinct()) as T
        }
    }
}
