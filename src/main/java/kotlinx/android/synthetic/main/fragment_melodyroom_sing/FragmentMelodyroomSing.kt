// Stands in for the Kotlin Android Extensions accessors of layout fragment_melodyroom_sing (the plugin is not run).
package kotlinx.android.synthetic.main.fragment_melodyroom_sing

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import tv.lorvenor.main.R

/**
 * Each accessor in this file returns the view with its id from the main module's R class and
 * searches anew on every read. Nothing is cached, so a view inflated again is found fresh.
 */
val Activity.cl_mr_sing: android.support.constraint.ConstraintLayout get() = findViewById(R.id.cl_mr_sing)
/**
 * The Fragment form dereferences view with !!. It throws when read before onCreateView has
 * produced a view or after onDestroyView, so callbacks that may run after the view is gone must
 * check that first.
 */
val Fragment.cl_mr_sing: android.support.constraint.ConstraintLayout get() = view!!.findViewById(R.id.cl_mr_sing)
/**
 * The View form can be called on any ancestor of these views, such as an inflated root, because
 * the search covers the receiver and all of its descendants.
 */
val View.cl_mr_sing: android.support.constraint.ConstraintLayout get() = findViewById(R.id.cl_mr_sing)
val Activity.lead_singer_portrait: android.widget.ImageView get() = findViewById(R.id.lead_singer_portrait)
val Fragment.lead_singer_portrait: android.widget.ImageView get() = view!!.findViewById(R.id.lead_singer_portrait)
val View.lead_singer_portrait: android.widget.ImageView get() = findViewById(R.id.lead_singer_portrait)
val Activity.lead_singer_name: android.widget.TextView get() = findViewById(R.id.lead_singer_name)
val Fragment.lead_singer_name: android.widget.TextView get() = view!!.findViewById(R.id.lead_singer_name)
val View.lead_singer_name: android.widget.TextView get() = findViewById(R.id.lead_singer_name)
val Activity.song_owner: android.widget.TextView get() = findViewById(R.id.song_owner)
val Fragment.song_owner: android.widget.TextView get() = view!!.findViewById(R.id.song_owner)
val View.song_owner: android.widget.TextView get() = findViewById(R.id.song_owner)
val Activity.song_remaining: android.widget.TextView get() = findViewById(R.id.song_remaining)
val Fragment.song_remaining: android.widget.TextView get() = view!!.findViewById(R.id.song_remaining)
val View.song_remaining: android.widget.TextView get() = findViewById(R.id.song_remaining)
val Activity.song_lyric: android.widget.TextView get() = findViewById(R.id.song_lyric)
val Fragment.song_lyric: android.widget.TextView get() = view!!.findViewById(R.id.song_lyric)
val View.song_lyric: android.widget.TextView get() = findViewById(R.id.song_lyric)
/**
 * singer_lyric_first and singer_lyric_last are two distinct TextViews with their own ids. The
 * lookup does not relate them, so any ordering between them comes only from the layout and the
 * callers.
 */
val Activity.singer_lyric_first: android.widget.TextView get() = findViewById(R.id.singer_lyric_first)
val Fragment.singer_lyric_first: android.widget.TextView get() = view!!.findViewById(R.id.singer_lyric_first)
val View.singer_lyric_first: android.widget.TextView get() = findViewById(R.id.singer_lyric_first)
val Activity.singer_lyric_last: android.widget.TextView get() = findViewById(R.id.singer_lyric_last)
val Fragment.singer_lyric_last: android.widget.TextView get() = view!!.findViewById(R.id.singer_lyric_last)
val View.singer_lyric_last: android.widget.TextView get() = findViewById(R.id.singer_lyric_last)
val Activity.sing_tips: android.widget.TextView get() = findViewById(R.id.sing_tips)
val Fragment.sing_tips: android.widget.TextView get() = view!!.findViewById(R.id.sing_tips)
val View.sing_tips: android.widget.TextView get() = findViewById(R.id.sing_tips)
val Activity.melody_tip: android.widget.TextView get() = findViewById(R.id.melody_tip)
val Fragment.melody_tip: android.widget.TextView get() = view!!.findViewById(R.id.melody_tip)
val View.melody_tip: android.widget.TextView get() = findViewById(R.id.melody_tip)
val Activity.tv_follow: android.widget.TextView get() = findViewById(R.id.tv_follow)
val Fragment.tv_follow: android.widget.TextView get() = view!!.findViewById(R.id.tv_follow)
val View.tv_follow: android.widget.TextView get() = findViewById(R.id.tv_follow)
/**
 * The declared MelodyMusiAnimView type is the result type. The layout view with this id must be
 * that class or a subclass for the read to succeed.
 */
val Activity.musicAnimView: tv.lorvenor.melody.ui.anim.MelodyMusiAnimView get() = findViewById(R.id.musicAnimView)
val Fragment.musicAnimView: tv.lorvenor.melody.ui.anim.MelodyMusiAnimView get() = view!!.findViewById(R.id.musicAnimView)
val View.musicAnimView: tv.lorvenor.melody.ui.anim.MelodyMusiAnimView get() = findViewById(R.id.musicAnimView)
