/*
 * Holds Android runtime permission name strings as read-only properties of one singleton, and
 * sorts them into per-group arrays in the nested PermissionGroups object. The arrays are built
 * from these properties when PermissionGroups is first initialized, so changing a string here
 * changes every group array that lists it.
 */
package tv.athena.util.permissions

object PermissionNames {
    /**
     * Android的权限Group ：
     *  CALENDAR
     *  CAMERA
     * CONTACTS
     * LOCATION
     * MICROPHONE
     * PHONE
     * SENSORS
     * SMS
     * STORAGE
     */
    val readCalendarPermission = "android.permission.READ_CALENDAR"
    val writeCalendarPermission = "android.permission.WRITE_CALENDAR"

    val cameraPermission = "android.permission.CAMERA"

    val readContactsPermission = "android.permission.READ_CONTACTS"
    val writeContactsPermission = "android.permission.WRITE_CONTACTS"
    /**
     * GET_ACCOUNTS is grouped with the contacts permissions in contactsPermissions below.
     */
    val accountsPermission = "android.permission.GET_ACCOUNTS"

    val fineLocationPermission = "android.permission.ACCESS_FINE_LOCATION"
    val coarseLocationPermission = "android.permission.ACCESS_COARSE_LOCATION"

    val recordAudioPermission = "android.permission.RECORD_AUDIO"

    val readPhoneStatePermission = "android.permission.READ_PHONE_STATE"

    val callPhonePermission = "android.permission.CALL_PHONE"
    val readCallLogPermission = "android.permission.READ_CALL_LOG"
    val writeCallLogPermission = "android.permission.WRITE_CALL_LOG"
    /**
     * This name uses the com.android.voicemail prefix rather than android.permission, unlike every
     * other name here.
     */
    val addVoicemailPermission = "com.android.voicemail.permission.ADD_VOICEMAIL"
    val useSipPermission = "android.permission.USE_SIP"
    val processOutgoingCallsPermission = "android.permission.PROCESS_OUTGOING_CALLS"

    val bodySensorsPermission = "android.permission.BODY_SENSORS"

    val sendSmsPermission = "android.permission.SEND_SMS"
    val receiveSmsPermission = "android.permission.RECEIVE_SMS"
    val readSmsPermission = "android.permission.READ_SMS"
    val receiveWapPushPermission = "android.permission.RECEIVE_WAP_PUSH"
    val receiveMmsPermission = "android.permission.RECEIVE_MMS"

    val readExternalStoragePermission = "android.permission.READ_EXTERNAL_STORAGE"
    val writeExternalStoragePermission = "android.permission.WRITE_EXTERNAL_STORAGE"


    /**
     * Holds one array for each group named in the comment at the top. Every array is private, so
     * only code inside this object can read it.
     */
    object PermissionGroups {

        /**
         * Calendar permissions: read first, then write.
         */
        private val calendarPermissions = arrayOf(readCalendarPermission,writeCalendarPermission)

        private val cameraPermissions = arrayOf(cameraPermission)

        private val contactsPermissions = arrayOf(readContactsPermission,writeContactsPermission,accountsPermission)

        private val locationPermissions = arrayOf(fineLocationPermission,coarseLocationPermission)

        private val microphonePermissions = arrayOf(recordAudioPermission)

        /**
         * The phone group is the largest, with seven names running from phone state to outgoing
         * calls.
         */
        private val phonePermissions = arrayOf(readPhoneStatePermission,callPhonePermission, readCallLogPermission, writeCallLogPermission, addVoicemailPermission, useSipPermission, processOutgoingCallsPermission)

        private val sensorPermissions = arrayOf(bodySensorsPermission)

        /**
         * The SMS group lists five names, covering SMS, WAP push and MMS.
         */
        private val smsPermissions = arrayOf(sendSmsPermission,receiveSmsPermission,readSmsPermission,receiveWapPushPermission,receiveMmsPermission)

        private val storagePermissions = arrayOf(readExternalStoragePermission,writeExternalStoragePermission)
    }
}
