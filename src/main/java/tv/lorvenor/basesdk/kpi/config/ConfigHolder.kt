/*
 * Empty singleton object in the config package with no state or behaviour.
 */
package tv.lorvenor.basesdk.kpi.config

object ConfigHolder {

}
