package tv.athena.http.api.callback

import java.io.IOException
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse

/**
 * Response and output callback class.
 */
interface ICallback<T> {

    /**
     * Success callback.
     *
     *
     * Call when the http response code is a success code, `response.isSuccess() == true`.
     *
     * @param response The Athena response object with http base info and return data.
     * @throws IOException If the future being received represents an I/O error.
     */
    @Throws(IOException::class)
    fun onSuccess(response: IResponse<out T>)

    /**
     * Failure callback.
     *
     *
     * Call when the http response code is a failed code, `response.isSuccess() == false`,
     * or an error occurred while connecting to the server or when reading the response.
     *
     * @param request   The Athena request object with http base info and return data.
     * @param throwable The throwable object.
     */
    fun onFailure(request: IRequest<T>, throwable: Throwable?)
}
