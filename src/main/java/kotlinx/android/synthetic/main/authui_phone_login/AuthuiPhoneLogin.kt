// Stands in for the Kotlin Android Extensions accessors of layout authui_phone_login (the plugin is not run).
package kotlinx.android.synthetic.main.authui_phone_login

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.auth.R

/**
 * Ids resolve through tv.lorvenor.auth.R. Every property repeats findViewById on each read and
 * casts the result to its declared class.
 */
val Activity.tv_regioncode: android.widget.TextView get() = findViewById(R.id.tv_regioncode)
/**
 * The Fragment forms use view!!, so they throw when the fragment's view does not exist.
 */
val Fragment.tv_regioncode: android.widget.TextView get() = view!!.findViewById(R.id.tv_regioncode)
val View.tv_regioncode: android.widget.TextView get() = findViewById(R.id.tv_regioncode)
/**
 * The Activity and View forms of et_phone keep the non-null EditText type, so a view that is not
 * found fails at the access instead of producing null.
 */
val Activity.et_phone: android.widget.EditText get() = findViewById(R.id.et_phone)
// As the plugin's: null once the fragment's view is gone, of a platform type (Class.cast keeps it), so `et_phone?.` skips.
val Fragment.et_phone get() = android.widget.EditText::class.java.cast(view?.findViewById<View>(R.id.et_phone))
val View.et_phone: android.widget.EditText get() = findViewById(R.id.et_phone)
/**
 * et_sms has no null-tolerant Fragment form, so reading it after the fragment's view is gone
 * throws, even where et_phone would yield null.
 */
val Activity.et_sms: android.widget.EditText get() = findViewById(R.id.et_sms)
val Fragment.et_sms: android.widget.EditText get() = view!!.findViewById(R.id.et_sms)
val View.et_sms: android.widget.EditText get() = findViewById(R.id.et_sms)
val Activity.im_countryimage: android.widget.ImageView get() = findViewById(R.id.im_countryimage)
val Fragment.im_countryimage: android.widget.ImageView get() = view!!.findViewById(R.id.im_countryimage)
val View.im_countryimage: android.widget.ImageView get() = findViewById(R.id.im_countryimage)
val Activity.arrow: android.widget.ImageView get() = findViewById(R.id.arrow)
val Fragment.arrow: android.widget.ImageView get() = view!!.findViewById(R.id.arrow)
val View.arrow: android.widget.ImageView get() = findViewById(R.id.arrow)
val Activity.back: android.widget.ImageView get() = findViewById(R.id.back)
val Fragment.back: android.widget.ImageView get() = view!!.findViewById(R.id.back)
val View.back: android.widget.ImageView get() = findViewById(R.id.back)
/**
 * img_google and img_facebook are typed ImageView, so a layout that gives either one another class
 * fails the cast at the first read.
 */
val Activity.img_google: android.widget.ImageView get() = findViewById(R.id.img_google)
val Fragment.img_google: android.widget.ImageView get() = view!!.findViewById(R.id.img_google)
val View.img_google: android.widget.ImageView get() = findViewById(R.id.img_google)
val Activity.img_facebook: android.widget.ImageView get() = findViewById(R.id.img_facebook)
val Fragment.img_facebook: android.widget.ImageView get() = view!!.findViewById(R.id.img_facebook)
val View.img_facebook: android.widget.ImageView get() = findViewById(R.id.img_facebook)
/**
 * The request and login buttons are typed TextView, so any TextView subclass in the layout, such
 * as a Button, passes the cast.
 */
val Activity.btn_request_sms: android.widget.TextView get() = findViewById(R.id.btn_request_sms)
val Fragment.btn_request_sms: android.widget.TextView get() = view!!.findViewById(R.id.btn_request_sms)
val View.btn_request_sms: android.widget.TextView get() = findViewById(R.id.btn_request_sms)
val Activity.btn_login: android.widget.TextView get() = findViewById(R.id.btn_login)
val Fragment.btn_login: android.widget.TextView get() = view!!.findViewById(R.id.btn_login)
val View.btn_login: android.widget.TextView get() = findViewById(R.id.btn_login)
/**
 * auth_snack's cast requires the support-library CoordinatorLayout class, or a subclass of it, in
 * the layout.
 */
val Activity.auth_snack: android.support.design.widget.CoordinatorLayout get() = findViewById(R.id.auth_snack)
val Fragment.auth_snack: android.support.design.widget.CoordinatorLayout get() = view!!.findViewById(R.id.auth_snack)
val View.auth_snack: android.support.design.widget.CoordinatorLayout get() = findViewById(R.id.auth_snack)
/**
 * The View forms search only the receiver and its descendants. Called on a view outside this
 * layout's tree, they find nothing, and the non-null type then makes the access fail.
 */
val Activity.tv_tip: android.widget.TextView get() = findViewById(R.id.tv_tip)
val Fragment.tv_tip: android.widget.TextView get() = view!!.findViewById(R.id.tv_tip)
val View.tv_tip: android.widget.TextView get() = findViewById(R.id.tv_tip)
