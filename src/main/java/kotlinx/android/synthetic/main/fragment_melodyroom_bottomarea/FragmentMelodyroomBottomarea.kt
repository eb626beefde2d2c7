// Stands in for the Kotlin Android Extensions accessors of layout fragment_melodyroom_bottomarea (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_melodyroom_bottomarea

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.main.R

/**
 * Each getter searches for its id anew on every read. The Fragment form needs the fragment's view
 * to exist because of view!!, and the View form searches the receiver and its children.
 */
val Activity.bottom_input_tv: android.widget.TextView get() = findViewById(R.id.bottom_input_tv)
val Fragment.bottom_input_tv: android.widget.TextView get() = view!!.findViewById(R.id.bottom_input_tv)
val View.bottom_input_tv: android.widget.TextView get() = findViewById(R.id.bottom_input_tv)
/**
 * The GiftView and ShortCutView results are typed from the declared property types. The layout
 * views with these ids must be those classes or subclasses for the read to succeed.
 */
val Activity.bottom_gift: tv.lorvenor.melody.ui.gift.GiftView get() = findViewById(R.id.bottom_gift)
val Fragment.bottom_gift: tv.lorvenor.melody.ui.gift.GiftView get() = view!!.findViewById(R.id.bottom_gift)
val View.bottom_gift: tv.lorvenor.melody.ui.gift.GiftView get() = findViewById(R.id.bottom_gift)
val Activity.shortcut: tv.lorvenor.melody.ui.shortcut.ShortCutView get() = findViewById(R.id.shortcut)
val Fragment.shortcut: tv.lorvenor.melody.ui.shortcut.ShortCutView get() = view!!.findViewById(R.id.shortcut)
val View.shortcut: tv.lorvenor.melody.ui.shortcut.ShortCutView get() = findViewById(R.id.shortcut)
