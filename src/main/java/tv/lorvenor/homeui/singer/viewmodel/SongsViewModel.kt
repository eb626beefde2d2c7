/*
 * Holds a singer's song list as LiveData and keeps each loaded Song's download and playback state
 * current. Creation subscribes to the EventBus and to the music player's progress callbacks, and
 * onCleared removes both, so the two must stay paired. getSongList fetches off the main thread,
 * then publishes either the list or a failure reason. Later events mutate the loaded Song objects
 * in place and do nothing until a list has arrived.
 */
package tv.lorvenor.homeui.singer.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentDownloadErrorEvent
import tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentDownloadFinishEvent
import tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentDownloadProgressEvent
import tv.lorvenor.basesdk.kpi.ISongDownloadService.AccompanimentDownloadStartEvent
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.api.OnProgressListener
import tv.lorvenor.homeui.api.PlayProgress
import tv.lorvenor.homeui.musicplayer.event.SourceState
import tv.lorvenor.homeui.singer.api.SingerApiConfig
import tv.lorvenor.homeui.singer.api.SongRepository
import tv.lorvenor.homeui.song.viewmodel.Song

class SongsViewModel: ViewModel() {
  val songs: MutableLiveData<List<Song>> = MutableLiveData()
  val failure: MutableLiveData<SingerApiConfig> = MutableLiveData()
  private val progressListener = ProgressListener()
  init {
    EventBus.register(this)

    // The non-null assertion makes construction throw if no IMusicPlayerService is registered.
    val musicPlayerService = ServiceLocator.getService(IMusicPlayerService::class.java)!!
    musicPlayerService.registerProgress(progressListener)
  }

  override fun onCleared() {
    super.onCleared()
    // Mirrors init so the bus and the player stop holding this cleared ViewModel.
    EventBus.unregister(this)
    val musicPlayService = ServiceLocator.getService(IMusicPlayerService::class.java)!!
    musicPlayService.unregisterProgress(progressListener)
  }


  @RuntimeMethodAnnotation
  fun onDownloadStart(event: AccompanimentDownloadStartEvent) {
    updateDownloadStatus(event.resZipUrl)
  }

  @RuntimeMethodAnnotation
  fun onDownloadComplete(event: AccompanimentDownloadFinishEvent) {
    // Finish sends progress 100 with status 1, error sends 0 with -1, and start and progress keep
    // status 0.
    updateDownloadStatus(event.resZipUrl, 100, 1)
  }

  @RuntimeMethodAnnotation
  fun onDownloadError(event: AccompanimentDownloadErrorEvent) {
    updateDownloadStatus(event.resZipUrl, 0, -1)
  }

  @RuntimeMethodAnnotation
  fun onDownloadProgressChange(event: AccompanimentDownloadProgressEvent) {
    updateDownloadStatus(event.resZipUrl, event.progress)
  }


  @RuntimeMethodAnnotation
  fun onPlayStateChange(event: SourceState) {
    updatePlayStatus(event.getDataSource().getUniqueId(), event.playState)
  }

  private fun updateDownloadStatus(url: String, progress: Int = -1, status: Int = 0) {
    // Every song with a matching resZipUrl is updated, not just the first one.
    songs.value?.forEach {
      if (url == it.resZipUrl) {
          it.setDownloadStatus(status, progress)
      }
    }
  }

  // Stops at the first song that accepts the new play state.
  private fun updatePlayStatus(id: String, status: Int) {
    songs.value?.forEach {
      // id.toLong() throws on a non-numeric id, whereas updatePlayProcess returns early.
      if (it.setPlayStatus(id.toLong(), status)) {
        return

      }
    }
  }

  private fun  updatePlayProcess(progress: PlayProgress) {
    // A numeric id such as "42" becomes 42L and goes to every song's setPlayProcess, along with
    // the progress.
    val songId = progress.id.toLongOrNull() ?: return
    songs.value?.forEach {
      if (it is Song) {
        it.setPlayProcess(songId, progress)
      }
    }
  }

  fun getSongList(singerId: Long) {
    KLog.d("SongsViewModel", "start getSongList")
    // Fetches on a background coroutine, then switches to UI, because LiveData.setValue must run
    // on the main thread.
    launch {
      val result = SongRepository.SongsFetcher().fetchSongs(singerId)
      launch(UI) {
        // fold sends the failure reason to handleFailure and the song list to handleSongs.
        result.fold(::handleFailure, ::handleSongs)
      }
    }
  }

  private fun handleFailure(reason: SingerApiConfig) {
    failure.setValue(reason)
    KLog.d("SongsViewModel", "getSongList fail")
  }

  private fun handleSongs(songs: List<Song>) {
    // The parameter shadows the property, so this.songs is needed, and the value stored is a new
    // mutable copy.
    this.songs.value = songs.toMutableList()
    KLog.d("SongsViewModel", "handleSongs size:%d", songs.size)
  }
  
  /**
   * It is inner so it can reach songs, and it forwards each player callback to updatePlayProcess.
   */
  private inner class ProgressListener: OnProgressListener {

    override fun onProgress(progress: PlayProgress) {
      updatePlayProcess(progress)
    }
  }
}
