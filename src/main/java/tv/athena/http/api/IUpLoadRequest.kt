/*
 * A request that also takes a listener for upload progress.
 */
package tv.athena.http.api

import tv.athena.http.api.callback.IProgressListener

interface IUpLoadRequest<T> : IRequest<T> {

    /**
     * 设置进度监听
     */
    fun setProgressListener(progressListener: IProgressListener): IRequest<T>
}
