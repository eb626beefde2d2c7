/*
 * Implements IPushService by forwarding every call to PushHelper, including the test-address
 * switch.
 */
package tv.lorvenor.pushui

import tv.athena.annotations.TypeMarker
import tv.lorvenor.pushui.api.IPushService

@TypeMarker
class PushServiceImpl : IPushService {
    override fun bind(uid: String) {
        PushHelper.bind(uid)
    }

    override fun unbind() {
        PushHelper.unbind()
    }

    override fun setPushTestEnvIp() {
        PushHelper.useTestEnv()
    }

}
