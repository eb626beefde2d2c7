/*
 * Gives Gson the KtvAudioEffect type so AudioViewModel can parse the bundled effect JSON.
 */
package tv.lorvenor.melody.viewmodel

import com.google.gson.reflect.TypeToken
import tv.lorvenor.ktv.data.KtvAudioEffect

internal class KtvAudioEffectToken : TypeToken<KtvAudioEffect>()
