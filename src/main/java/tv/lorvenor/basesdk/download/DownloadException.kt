/*
 * Turns download failures into one exception type that carries a numeric code, built only through
 * the companion's factories. fromThrowable maps an arbitrary throwable to a code after first
 * checking whether the device has a network. needRetry splits the codes into transient ones worth
 * retrying and final ones such as cancellation or verification failures.
 */
package tv.lorvenor.basesdk.download

import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.apache.http.conn.ConnectTimeoutException
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtil

/**
 * The private constructor means callers must use the companion factories, so every code comes from
 * the fixed set below.
 */
class DownloadException private constructor(val code: Int, override val message: String, override val cause: Throwable? = null) :
    Exception(message, cause) {

    /**
     * Returns true for nine codes: socket, connect timeout, socket timeout, SSL, IO, unknown host,
     * invalid response size, response error and no network. Cancellation, MD5, unzip, storage,
     * database, other and success return false.
     */
    fun needRetry(): Boolean {
        return code == DOWNLOAD_CODE_ERROR_SOCKET_EXCEPTION ||
                code == DOWNLOAD_CODE_ERROR_CONNECT_TIMEOUT ||
                code == DOWNLOAD_CODE_ERROR_SOCKET_TIMEOUT ||
                code == DOWNLOAD_CODE_ERROR_SSL_EXCEPTION ||
                code == DOWNLOAD_CODE_ERROR_IO_EXCEPTION ||
                code == DOWNLOAD_CODE_ERROR_UNKNOWN_HOST ||
                code == DOWNLOAD_CODE_ERROR_RESPONSE_SIZE_INVALID_EXCEPTION ||
                code == DOWNLOAD_CODE_ERROR_RESPONSE_EXCEPTION ||
        code == DOWNLOAD_CODE_ERROR_NO_NETWORK
    }

    companion object {

        const val DOWNLOAD_CODE_SUCCESS = 0

        /**
         * The codes are not declared in numeric order; needRetry and callers compare them only by
         * equality, so each value must stay distinct.
         */
        const val DOWNLOAD_CODE_ERROR_UNKNOWN_HOST = 8

        const val DOWNLOAD_CODE_ERROR_SOCKET_EXCEPTION = 1

        const val DOWNLOAD_CODE_ERROR_CONNECT_TIMEOUT = 2

        const val DOWNLOAD_CODE_ERROR_SOCKET_TIMEOUT = 3

        const val DOWNLOAD_CODE_ERROR_SSL_EXCEPTION = 4

        const val DOWNLOAD_CODE_ERROR_IO_EXCEPTION = 5

        const val DOWNLOAD_CODE_ERROR_CANCELED = 6

        const val DOWNLOAD_CODE_ERROR_CANCELED_INSIDE = 7

        const val DOWNLOAD_CODE_ERROR_OTHER_EXCEPTION = 9

        const val DOWNLOAD_CODE_ERROR_RESPONSE_SIZE_INVALID_EXCEPTION = 10

        const val DOWNLOAD_CODE_ERROR_MD5_VERIFY = 11

        const val DOWNLOAD_CODE_ERROR_UNZIP = 12

        const val DOWNLOAD_CODE_ERROR_ACCESS_STORAGE = 13

        const val DOWNLOAD_CODE_ERROR_ACCESS_DATABASE = 14

        const val DOWNLOAD_CODE_ERROR_NO_NETWORK = 15

        const val DOWNLOAD_CODE_ERROR_RESPONSE_EXCEPTION = 16

        fun storageAccessError(): DownloadException {
            return DownloadException(DOWNLOAD_CODE_ERROR_ACCESS_STORAGE, "Access Storage Exception")
        }

        fun httpCodeInvalid(httpCode: Int): DownloadException {
            // Uses the response-error code 16, which needRetry treats as retryable. For example,
            // an HTTP code of 404 is retried like a network error.
            return DownloadException(DOWNLOAD_CODE_ERROR_RESPONSE_EXCEPTION, "Http Code Invalid, Code: $httpCode")
        }

        /**
         * Canceled codes 6 and 7 are not retryable, so a retry loop that consults needRetry stops
         * on them.
         */
        fun canceled(): DownloadException {
            return DownloadException(DOWNLOAD_CODE_ERROR_CANCELED, "Canceled")
        }

        fun canceledInside(): DownloadException {
            return DownloadException(DOWNLOAD_CODE_ERROR_CANCELED_INSIDE, "Canceled Inside")
        }


        /**
         * Every message built here gets the invalid-size code 10, whatever the text says, so
         * needRetry returns true for it.
         */
        fun withMessage(msg: String): DownloadException {
            return DownloadException(DOWNLOAD_CODE_ERROR_RESPONSE_SIZE_INVALID_EXCEPTION, msg)
        }


        /**
         * The network check comes first, so while the device is offline any throwable, even an
         * existing DownloadException, becomes NO_NETWORK with no cause attached.
         */
        fun fromThrowable(tr: Throwable): DownloadException {
            return when {
                !NetworkUtil.isNetworkAvailable(AppContext.getContext()) ->
                    DownloadException(DOWNLOAD_CODE_ERROR_NO_NETWORK, "No Network")
                // An existing DownloadException keeps its own code. In the branches below, the
                // ConnectTimeoutException, SocketTimeoutException, SocketException, SSLException
                // and UnknownHostException cases come before the general IOException case, because
                // when takes the first match. For example, a SocketTimeoutException maps to code
                // 3, which is retried.
                tr is DownloadException ->
                    tr
                else ->
                    when (tr) {
                        is ConnectTimeoutException -> DownloadException(
                            DOWNLOAD_CODE_ERROR_CONNECT_TIMEOUT,
                            "Connect TimeOut!Msg:${tr.message}",
                            tr
                        )

                        is SocketTimeoutException -> DownloadException(
                            DOWNLOAD_CODE_ERROR_SOCKET_TIMEOUT,
                            "Socket TimeOut! Msg:${tr.message}",
                            tr
                        )

                        is SocketException -> DownloadException(
                            DOWNLOAD_CODE_ERROR_SOCKET_EXCEPTION,
                            "Socket Exception! Msg:${tr.message}",
                            tr
                        )

                        is SSLException -> DownloadException(
                            DOWNLOAD_CODE_ERROR_SSL_EXCEPTION,
                            "SSL Exception! Msg:${tr.message}",
                            tr
                        )

                        is UnknownHostException -> DownloadException(
                            DOWNLOAD_CODE_ERROR_UNKNOWN_HOST,
                            "Unknown Host! Msg: ${tr.message}",
                            tr
                        )

                        is IOException -> DownloadException(
                            DOWNLOAD_CODE_ERROR_IO_EXCEPTION,
                            "IOException! Msg:${tr.message}",
                            tr
                        )

                        else ->
                            DownloadException(
                                DOWNLOAD_CODE_ERROR_OTHER_EXCEPTION,
                                "Other Exception! Msg:${tr.message}",
                                tr
                            )
                    }
            }
        }
    }
}
