/*
 * Empty marker interface; AdLocationBean implements it so such beans share one type.
 */
package tv.lorvenor.roomchat.bean

interface AdBeanMarker
