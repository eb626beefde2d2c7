/*
 * Loads singers for the selected language and gender filters from SingerRepository and flattens
 * the result into a display list: an optional HOT header with the hot singers, then one header
 * string per run of equal first letters, each followed by its singers. A parallel letters list
 * holds the same header values for an index bar, and lookups map positions to letters and letters
 * to positions. A read/write lock guards singerList, displayItems and letters, because
 * updateSingers runs inside the Rx chain while the getters copy the data for callers. Every filter
 * change or reload disposes the previous request, clears the data under the write lock, publishes
 * a loading state to viewState and subscribes again; completion or error sets the final state.
 */
package tv.lorvenor.homeui.singerlist

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.support.annotation.IdRes
import android.support.annotation.StringRes
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.annotation.ActionResult
import tv.lorvenor.basesdk.kpi.config.ConfigReader
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.singer.viewmodel.Singer
import tv.lorvenor.homeui.singerlist.data.SingerList
import tv.lorvenor.homeui.singerlist.data.SingerRepository

class SingerListViewModel(context: Application) : AndroidViewModel(context) {

    /**
     * typeId is the value sent to the repository; componentId is the view id that selectLanguage
     * and selectGender match against.
     */
    data class CategoryItem(val typeId: Int, @IdRes val componentId: Int, @StringRes val textStrId: Int)

    private var singerList: SingerList? = null

    private var loadDisposable: Disposable? = null

    /**
     * Filled by loadLanguageCategories in the order the configured type ids are listed, not in the
     * order of languageCategoryDict.
     */
    val languageCategories = ArrayList<CategoryItem>()

    val genderCategories = ArrayList<CategoryItem>()

    private val languageCategoryDict = listOf(
            CategoryItem(0, R.id.radio_language_all, R.string.artist_filter_all_language),
            CategoryItem(3, R.id.radio_language_japanese, R.string.artist_filter_japanese),
            CategoryItem(2, R.id.radio_language_chinese, R.string.artist_filter_chinese),
            CategoryItem(1, R.id.radio_language_english, R.string.artist_filter_english),
            CategoryItem(17, R.id.radio_language_indonesian, R.string.artist_filter_indonesia),
            CategoryItem(4, R.id.radio_language_korean, R.string.artist_filter_korean)
    )

    private val genderCategoryDict = listOf(
            CategoryItem(-1, R.id.radio_type_all, R.string.artist_filter_all_type),
            CategoryItem(0, R.id.radio_type_male, R.string.artist_filter_male),
            CategoryItem(1, R.id.radio_type_female, R.string.artist_filter_female),
            CategoryItem(2, R.id.radio_type_team, R.string.artist_filter_bands)
    )

    val viewState = MutableLiveData<ActionResult>()

    /**
     * Holds header Strings and Singer objects in display order; positions here match the adapter's
     * positions once getSingers has been handed to it.
     */
    private val displayItems = ArrayList<Any?>() /* Display String should mark with resId?*/

    /**
     * Holds the HOT marker (when there are hot singers) followed by each uppercased letter in
     * order of first appearance.
     */
    private val letters = ArrayList<String>()



    /**
     * updateSingers runs in doOnNext, upstream of observeOn, so it can run off the main thread
     * while the getters are called from the UI; the lock keeps readers from seeing a half-built
     * list.
     */
    private val lock = ReentrantReadWriteLock()

    private val readLock = lock.readLock()

    private val writeLock = lock.writeLock()

    private var selectedLanguage: CategoryItem

    private var selectedGender: CategoryItem

    /**
     * Returns null past the end. When there are hot singers, positions 0 through their count (the
     * HOT header plus the hot rows) all map to the HOT marker; with 3 hot singers, positions 0 to
     * 3 give HOT. Any other position gives the header string itself or its singer's
     * letterOfFirstChar.
     */
    fun getLetterAt(pos: Int): String? {
        readLock.withLock {
            if (displayItems.size <= pos) {
                return null
            }
            val count = singerList?.hots?.size ?: 0
            if (count > 0 && pos <= count) {
                return Category.HOT
            }
            val item = displayItems[pos]
            return if (item is String) {
                item
            } else {
                (item as Singer).letterOfFirstChar
            }
        }
    }

    /**
     * Returns a copy, so the caller can keep and iterate it after the lock is released and later
     * updates do not change it.
     */
    fun getSingers(): List<Any?> {
        readLock.withLock { return ArrayList<Any?>(displayItems) }
    }

    fun getLetters(): List<String> {
        readLock.withLock {
            return ArrayList<String>(letters)
        }
    }

    /**
     * The selections must be assigned before loadSingers reads their typeIds; they default to the
     * first entry of each dictionary (typeId 0 and -1), whether or not the configuration keeps
     * typeId 0 in languageCategories.
     */
    init {
        viewState.value = ActionResult(0)
        loadLanguageCategories()
        selectedLanguage = languageCategoryDict[0]
        selectedGender = genderCategoryDict[0]
        loadSingers()
    }

    /**
     * Takes a view id; an id not in languageCategories is logged and ignored, and picking the
     * current selection (data-class equality) does not start a reload.
     */
    fun selectLanguage(@IdRes id: Int) {
        val find = findCategory(id, languageCategories)
        if (find == null) {
            KLog.error("SingerList", "Can not found $id")
            return
        }
        if (selectedLanguage == find) {
            return
        }
        selectedLanguage = find
        loadSingers()
    }

    fun selectGender(@IdRes id: Int) {
        val find = findCategory(id, genderCategories)
        if (find == null) {
            KLog.error("SingerList", "Can not found $id")
            return
        }
        if (selectedGender == find) {
            return
        }
        selectedGender = find
        loadSingers()
    }

    /**
     * True only after updateSingers has stored a list that produced at least one display item.
     */
    fun hasData(): Boolean {
        readLock.withLock { return singerList != null && displayItems.isNotEmpty() }
    }

    /**
     * Disposing first stops the previous request before its doOnNext can refill the data cleared
     * below. viewState is set with value, so this must run on the main thread.
     */
    private fun loadSingers() {
        loadDisposable?.dispose()
        writeLock.withLock {
            singerList = null
            letters.clear()
            displayItems.clear()
        }
        viewState.value = ActionResult(1)
        KLog.api("SingerList", "start request singer list!")
        loadDisposable = SingerRepository.getSingers(selectedLanguage.typeId, selectedGender.typeId)
                .doOnNext { list ->
                    if (list.isFromCache && list.singers.isEmpty()) {
                        // The data was already cleared above, so ignoring an empty cache emission
                        // keeps the loading state until the network emission arrives.
                        KLog.api("SingerList", "Cache empty! Skip wait network response!")
                        return@doOnNext
                    }
                    KLog.api("SingerList", "LoadData Success! isFromCache : ${list.isFromCache}")
                    updateSingers(list)
                }
                .doOnSubscribe { _ ->
                    KLog.api("SingerList", "Load data onSubscribe success!! ")
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe({ _ ->
                    KLog.api("SingerList", "Load Data Next!")
                }, { t: Throwable ->
                    KLog.error("SingerList", "Load Data Failed!", t)
                    // Any error in the chain, including one thrown from updateSingers, ends in the
                    // failure state with a message resource.
                    viewState.value = ActionResult(6, R.string.artist_load_data_failed)
                },{
                    // Completion alone does not mean success: if every emission was skipped or
                    // produced no items, the failure state is set instead.
                    if (hasData()) {
                        viewState.value = ActionResult(5)
                        KLog.api("SingerList", "Load data success!! ")
                    } else {
                        KLog.api("SingerList", "Load Data Failed???")
                        viewState.value = ActionResult(6, R.string.artist_load_data_failed)
                    }
                })

    }

    fun reloadData() {
        KLog.api("SingerList", "start reload data!")
        loadSingers()
    }

    /**
     * Builds the new list outside the lock and swaps it in under the write lock, so readers see
     * either the old or the new data. Example: hots [h1, h2] and singers s1 "a", s2 "a", s3 "b"
     * give [HOT, h1, h2, "A", s1, s2, "B", s3] and letters [HOT, "A", "B"].
     */
    private fun updateSingers(list: SingerList) {
        val listDB = ArrayList<Any?>()
        val newLetters = ArrayList<String>()
        if (list.hots.isNotEmpty()) {
            listDB.add(Category.HOT)
            listDB.addAll(list.hots)
            newLetters.add(Category.HOT)
        }
        // Starting from the HOT marker means the first singer opens a new header unless its letter
        // equals the marker.
        var lastLetter = Category.HOT
        for (s in list.singers) {
            if (s.letterOfFirstChar != lastLetter) {
                lastLetter = s.letterOfFirstChar as String
                newLetters.add(lastLetter.uppercase())
                listDB.add(lastLetter.uppercase())
            }
            listDB.add(s)
        }
        writeLock.withLock {
            displayItems.clear()
            displayItems.addAll(listDB)
            letters.clear()
            letters.addAll(newLetters)
            singerList = list
        }
    }

    /**
     * Returns the first item whose componentId equals id, or null if none matches.
     */
    private fun findCategory(@IdRes id: Int, source: List<CategoryItem>): CategoryItem? {
        source.forEach {
            if (it.componentId == id) {
                return it
            }
        }
        return null
    }

    private fun loadLanguageCategories() {
        //load languages from config;
        val categories = listOf<Int>(0, 1, 17)
        // The default list is passed as the fallback argument; each configured type id adds its
        // matching dictionary entry, and ids with no entry are skipped.
        val loadCategories = ConfigReader.getList("singer_language_category", object : TypeToken<List<Int>>() {}, categories)
        loadCategories!!.forEach { value ->
            languageCategoryDict.forEach {
                if (it.typeId == value) {
                    languageCategories.add(it)
                }
            }
        }
        genderCategories.addAll(genderCategoryDict)
    }


    /**
     * Returns the index of the first display item equal to the given letter, or -1 if none
     * matches; values from getLetters are uppercase like the headers, so each one finds its
     * header, and HOT finds index 0.
     */
    fun getPositionOfLetter(letter: String): Int{
        readLock.withLock {
            displayItems.withIndex().forEach {
                if (it.value == letter) {
                    return it.index
                }
            }
        }
        return -1
    }

    object Category{
        /**
         * One marker string serves both as the header item and as the index entry for the hot
         * section.
         */
        const val HOT = "\uEEEE"
    }

    companion object {}

    /**
     * Disposes the pending request so that no callback updates state after the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        loadDisposable?.dispose()
    }
}
