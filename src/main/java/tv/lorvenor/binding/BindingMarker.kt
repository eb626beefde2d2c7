/*
 * Declares a Room DAO interface with no query methods.
 */
package tv.lorvenor.binding

import android.arch.persistence.room.Dao

@Dao
interface BindingMarker
