/*
 * Builds the tuning module's view models from the application context, through one shared factory
 * instance.
 */
package tv.lorvenor.tuning.viewmodel

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import tv.athena.util.AppContext

/**
 * The private constructor leaves getInstance as the only way to obtain the factory.
 */
class TuningViewModelFactory private constructor() : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom matches when the requested class is this type or a supertype of it.
            // Because this branch is checked first, asking for ViewModel itself returns a
            // TuningMusicViewModel.
            modelClass.isAssignableFrom(TuningMusicViewModel::class.java) -> {
                TuningMusicViewModel(AppContext.getContext()) as T
            }
            modelClass.isAssignableFrom(TuningMixViewModel::class.java) -> {
                TuningMixViewModel(AppContext.getContext()) as T
            }
            modelClass.isAssignableFrom(BeautifySoundViewModel::class.java) -> {
                BeautifySoundViewModel(AppContext.getContext()) as T
            }
            modelClass.isAssignableFrom(ShareScoreViewModel::class.java) -> {
                ShareScoreViewModel(AppContext.getContext()) as T
            }
            modelClass.isAssignableFrom(EditEffectViewModel::class.java) -> {
                EditEffectViewModel(AppContext.getContext()) as T
            }
            else -> {
                // Any class outside the five listed ones fails at creation time.
                throw RuntimeException("Not Support $modelClass")
            }
        }
    }

    companion object {
        private val INSTANCE = TuningViewModelFactory()

        fun getInstance(): TuningViewModelFactory {
            return INSTANCE
        }
    }

}
