// Stands in for the Kotlin Android Extensions accessors of layout activity_noizz_personal_edit (the plugin is not run).
package kotlinx.android.synthetic.main.activity_noizz_personal_edit

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.homeui.R

/**
 * Each property looks up its id from tv.lorvenor.homeui.R on every access. The Activity form
 * searches the activity's window, and the View form searches the view and its descendants.
 */
val Activity.name: android.widget.EditText get() = findViewById(R.id.name)
/**
 * Because it goes through view!!, the Fragment form throws NullPointerException whenever the
 * fragment has no view, such as before onCreateView returns.
 */
val Fragment.name: android.widget.EditText get() = view!!.findViewById(R.id.name)
/**
 * If the receiver itself carries this id, it is returned, because View.findViewById also checks
 * the view it is called on.
 */
val View.name: android.widget.EditText get() = findViewById(R.id.name)
val Activity.avatar: android.widget.ImageView get() = findViewById(R.id.avatar)
val Fragment.avatar: android.widget.ImageView get() = view!!.findViewById(R.id.avatar)
val View.avatar: android.widget.ImageView get() = findViewById(R.id.avatar)
/**
 * This one is typed as plain View, so no narrower cast applies. The others cast to their stated
 * widget class and fail if the layout uses another class.
 */
val Activity.lineView: android.view.View get() = findViewById(R.id.lineView)
val Fragment.lineView: android.view.View get() = view!!.findViewById(R.id.lineView)
val View.lineView: android.view.View get() = findViewById(R.id.lineView)
val Activity.saveEntry: android.widget.TextView get() = findViewById(R.id.saveEntry)
val Fragment.saveEntry: android.widget.TextView get() = view!!.findViewById(R.id.saveEntry)
val View.saveEntry: android.widget.TextView get() = findViewById(R.id.saveEntry)
val Activity.backEntry: android.widget.ImageView get() = findViewById(R.id.backEntry)
val Fragment.backEntry: android.widget.ImageView get() = view!!.findViewById(R.id.backEntry)
val View.backEntry: android.widget.ImageView get() = findViewById(R.id.backEntry)
val Activity.avatarEdit: android.widget.ImageView get() = findViewById(R.id.avatarEdit)
val Fragment.avatarEdit: android.widget.ImageView get() = view!!.findViewById(R.id.avatarEdit)
val View.avatarEdit: android.widget.ImageView get() = findViewById(R.id.avatarEdit)
val Activity.nickname_check_score: android.widget.TextView get() = findViewById(R.id.nickname_check_score)
val Fragment.nickname_check_score: android.widget.TextView get() = view!!.findViewById(R.id.nickname_check_score)
val View.nickname_check_score: android.widget.TextView get() = findViewById(R.id.nickname_check_score)
/**
 * The result of the lookup is not null-checked here. Even so, the non-null declared type makes
 * Kotlin throw at the access when no view with the id is found.
 */
val Activity.viewRoot: android.widget.FrameLayout get() = findViewById(R.id.viewRoot)
val Fragment.viewRoot: android.widget.FrameLayout get() = view!!.findViewById(R.id.viewRoot)
val View.viewRoot: android.widget.FrameLayout get() = findViewById(R.id.viewRoot)
val Activity.scrollAnchor: android.view.View get() = findViewById(R.id.scrollAnchor)
val Fragment.scrollAnchor: android.view.View get() = view!!.findViewById(R.id.scrollAnchor)
val View.scrollAnchor: android.view.View get() = findViewById(R.id.scrollAnchor)
