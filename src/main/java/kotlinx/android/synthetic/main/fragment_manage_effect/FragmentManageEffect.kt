// Stands in for the Kotlin Android Extensions accessors of layout fragment_manage_effect (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_manage_effect

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.main.R

/**
 * These getters resolve ids from the main module's R class. The Activity form works only after
 * setContentView with a layout that includes this id; otherwise nothing is found and using the
 * result fails.
 */
val Activity.btnLoadEffect: android.widget.Button get() = findViewById(R.id.btnLoadEffect)
val Fragment.btnLoadEffect: android.widget.Button get() = view!!.findViewById(R.id.btnLoadEffect)
val View.btnLoadEffect: android.widget.Button get() = findViewById(R.id.btnLoadEffect)
val Activity.btnDelete: android.widget.Button get() = findViewById(R.id.btnDelete)
val Fragment.btnDelete: android.widget.Button get() = view!!.findViewById(R.id.btnDelete)
val View.btnDelete: android.widget.Button get() = findViewById(R.id.btnDelete)
val Activity.btnSaveEffect: android.widget.Button get() = findViewById(R.id.btnSaveEffect)
val Fragment.btnSaveEffect: android.widget.Button get() = view!!.findViewById(R.id.btnSaveEffect)
val View.btnSaveEffect: android.widget.Button get() = findViewById(R.id.btnSaveEffect)
/**
 * The result is treated as a Spinner because of the declared type, so the layout view with this id
 * must be a Spinner or a subclass. The Fragment form again needs the fragment's view to be present
 * because of view!!.
 */
val Activity.spinner: android.widget.Spinner get() = findViewById(R.id.spinner)
val Fragment.spinner: android.widget.Spinner get() = view!!.findViewById(R.id.spinner)
val View.spinner: android.widget.Spinner get() = findViewById(R.id.spinner)
val Activity.etEffectSaveName: android.widget.EditText get() = findViewById(R.id.etEffectSaveName)
val Fragment.etEffectSaveName: android.widget.EditText get() = view!!.findViewById(R.id.etEffectSaveName)
val View.etEffectSaveName: android.widget.EditText get() = findViewById(R.id.etEffectSaveName)
