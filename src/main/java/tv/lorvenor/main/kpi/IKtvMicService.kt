/*
 * Declares mic operations keyed by user id for requests and invitations. Parameterless calls cover
 * accepting, rejecting, stopping, opening and closing.
 */
package tv.lorvenor.main.kpi

interface IKtvMicService {
    fun requestMic(uid: Long)
    fun approveMicRequest(uid: Long)
    fun rejectMicRequest(uid: Long)
    fun cancelMicRequest(uid: Long)
    fun owInviteMic(uid: Long)
    fun owRemoveMic()
    fun acceptOwInviteMic()
    fun rejectOwInviteMic()
    fun stopMic()
    fun openMic()
    fun closeMic()
}
