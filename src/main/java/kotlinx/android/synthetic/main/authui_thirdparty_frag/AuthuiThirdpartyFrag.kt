// Stands in for the Kotlin Android Extensions accessors of layout authui_thirdparty_frag (the plugin is not run).
package kotlinx.android.synthetic.main.authui_thirdparty_frag

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.auth.R

/**
 * Each property in this file resolves one id from the auth module's R class at every read and
 * caches nothing. Code that touches a view many times in one place therefore does a fresh tree
 * search each time, and holding the result in a local avoids that.
 */
val Activity.img_phone: android.widget.ImageView get() = findViewById(R.id.img_phone)
/**
 * The Fragment form asserts the fragment's root view with !!. It may only be read after
 * onCreateView has returned a non-null view and before onDestroyView, and reading it outside that
 * window throws.
 */
val Fragment.img_phone: android.widget.ImageView get() = view!!.findViewById(R.id.img_phone)
/**
 * The View form searches the receiver and its descendants. This lets code reach these children
 * from an inflated root or any ancestor view without an Activity or Fragment.
 */
val View.img_phone: android.widget.ImageView get() = findViewById(R.id.img_phone)
val Activity.back: android.widget.ImageView get() = findViewById(R.id.back)
val Fragment.back: android.widget.ImageView get() = view!!.findViewById(R.id.back)
val View.back: android.widget.ImageView get() = findViewById(R.id.back)
val Activity.img_google: android.widget.ImageView get() = findViewById(R.id.img_google)
val Fragment.img_google: android.widget.ImageView get() = view!!.findViewById(R.id.img_google)
val View.img_google: android.widget.ImageView get() = findViewById(R.id.img_google)
val Activity.tv_facebook: tv.athena.widget.DrawableCenterTextView get() = findViewById(R.id.tv_facebook)
val Fragment.tv_facebook: tv.athena.widget.DrawableCenterTextView get() = view!!.findViewById(R.id.tv_facebook)
val View.tv_facebook: tv.athena.widget.DrawableCenterTextView get() = findViewById(R.id.tv_facebook)
val Activity.tv_privacy_policy: android.widget.TextView get() = findViewById(R.id.tv_privacy_policy)
val Fragment.tv_privacy_policy: android.widget.TextView get() = view!!.findViewById(R.id.tv_privacy_policy)
val View.tv_privacy_policy: android.widget.TextView get() = findViewById(R.id.tv_privacy_policy)
val Activity.loginSkip: android.widget.TextView get() = findViewById(R.id.loginSkip)
val Fragment.loginSkip: android.widget.TextView get() = view!!.findViewById(R.id.loginSkip)
val View.loginSkip: android.widget.TextView get() = findViewById(R.id.loginSkip)
val Activity.auth_logo_text: android.widget.TextView get() = findViewById(R.id.auth_logo_text)
val Fragment.auth_logo_text: android.widget.TextView get() = view!!.findViewById(R.id.auth_logo_text)
val View.auth_logo_text: android.widget.TextView get() = findViewById(R.id.auth_logo_text)
val Activity.topBar: android.view.View get() = findViewById(R.id.topBar)
val Fragment.topBar: android.view.View get() = view!!.findViewById(R.id.topBar)
val View.topBar: android.view.View get() = findViewById(R.id.topBar)
/**
 * The declared type is used as the result type. The view carrying this id in the layout must be a
 * CoordinatorLayout or a subclass, or the read fails with a class cast error.
 */
val Activity.auth_snack: android.support.design.widget.CoordinatorLayout get() = findViewById(R.id.auth_snack)
val Fragment.auth_snack: android.support.design.widget.CoordinatorLayout get() = view!!.findViewById(R.id.auth_snack)
val View.auth_snack: android.support.design.widget.CoordinatorLayout get() = findViewById(R.id.auth_snack)
val Activity.auth_logo: com.opensource.svgaplayer.SVGAImageView get() = findViewById(R.id.auth_logo)
val Fragment.auth_logo: com.opensource.svgaplayer.SVGAImageView get() = view!!.findViewById(R.id.auth_logo)
val View.auth_logo: com.opensource.svgaplayer.SVGAImageView get() = findViewById(R.id.auth_logo)
