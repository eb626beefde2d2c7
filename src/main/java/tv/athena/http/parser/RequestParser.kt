/*
 * Maps the annotations on a service method and its parameters onto a RequestBuilder.
 * applyRequestLine reads the verb annotation and sets the HTTP method and full URL. The
 * annotation's value is a key looked up in a caller-supplied map of base URLs, and the result can
 * be upgraded from http to https. applyAnnotations takes one parameter's annotations, declared
 * type and value, checks the type with TypeUtils, and adds headers, form or query parameters,
 * multipart parts or a body. Type mismatches throw IllegalArgumentException, and unknown
 * annotations are only logged.
 */
package tv.athena.http.parser

import android.util.Log
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import tv.athena.http.RequestBuilder
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.annotations.Body
import tv.athena.http.api.annotations.DELETE
import tv.athena.http.api.annotations.Field
import tv.athena.http.api.annotations.FieldMap
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.GetParam
import tv.athena.http.api.annotations.GetParamMap
import tv.athena.http.api.annotations.Header
import tv.athena.http.api.annotations.HeaderMap
import tv.athena.http.api.annotations.PUT
import tv.athena.http.api.annotations.Part
import tv.athena.http.api.annotations.PartList
import tv.athena.http.api.annotations.Post
import tv.athena.http.api.annotations.PostParam
import tv.athena.http.api.annotations.PostParamMap
import tv.athena.http.api.annotations.Query
import tv.athena.http.api.annotations.QueryMap
import tv.athena.http.api.annotations.Url
import tv.athena.util.TypeUtils

/**
 * Turns the annotations on a service method and its parameters into RequestBuilder calls.
 */
object RequestParser {

    /**
     * The colon is part of each prefix, so http: never matches the start of an https: URL.
     */
    private var httpPrefix = "http:"
    private var httpsPrefix = "https:"

    private fun upgradeScheme(baseUrl: String, upgradeScheme: Boolean): String {
        if (baseUrl.startsWith(httpsPrefix))
            return baseUrl
        else if (upgradeScheme) {
            return baseUrl.replaceFirst(httpPrefix.toRegex(), httpsPrefix)
        }
        return baseUrl
    }

    fun <T> applyRequestLine(requestBuilder: RequestBuilder<T>, annotation: Annotation, map: Map<String, String>?, upgradeScheme: Boolean) {
        // These defaults mean an annotation other than the four verbs leaves GET with an empty key
        // and an empty path.
        var method: String = "GET"
        var baseUrl: String = ""
        var url: String = ""
        when (annotation) {
            is Get -> {
                method = "GET"
                baseUrl = annotation.value
                url = annotation.name
            }
            is Post -> {
                method = "POST"
                baseUrl = annotation.value
                url = annotation.name
            }
            is PUT -> {
                method = "PUT"
                baseUrl = annotation.value
                url = annotation.name
            }
            is DELETE -> {
                method = "DELETE"
                baseUrl = annotation.value
                url = annotation.name
            }
        }
        baseUrl = upgradeScheme(map?.get(baseUrl) ?: "", upgradeScheme) + url

        requestBuilder.setMethod(method).setBaseUrl(baseUrl)
    }

    @Throws(Exception::class)
    fun <T> applyAnnotations(requestBuilder: RequestBuilder<T>, annotations: Array<Annotation>,
                             type: Type, value: Any?) {
        // Every annotation on the parameter is applied to the same value in array order. An
        // exception from one stops the rest.
        for (annotation in annotations) {
            applyAnnotation(requestBuilder, annotation, type, value)
        }
    }

    @Throws(Exception::class)
    private fun <T> applyAnnotation(requestBuilder: RequestBuilder<T>, annotation: Annotation, type: Type, value: Any?) {
        // The raw class of the declared type, for example List for List<IMultipartBody>. The
        // checks below use it, not the runtime class of value.
        val clazz: Class<*>? = TypeUtils.getRawType(type)

        when (annotation) {
            is Url -> {
                // Compared by exact class, so a parameter of any other type, even a CharSequence,
                // is rejected.
                if (clazz != String::class.java) {
                    throw parameterError("@Url  must be of type String: " + clazz)
                }
                requestBuilder.setOverrideUrl(value.toString())
            }
            is Header -> {
                if (clazz != String::class.java) {
                    throw parameterError("@Header  must be of type String: " + clazz)
                }
                // The check above looks only at the declared type, so a null value makes this cast
                // throw.
                requestBuilder.addHeader(annotation.name, value as String)
            }
            is HeaderMap -> {
                // Only validates that the declared type is Map<String, String> and returns
                // nothing. The cast below is not checked per element at runtime.
                getMapValue(clazz, type)
                val map = value as Map<String, String>
                requestBuilder.addHeaders(map)
            }
            is PostParam -> {
                // PostParam and Field share this path. value.toString() turns 5 into "5" and null
                // into "null".
                requestBuilder.addParam(annotation.name, value.toString())
            }
            is PostParamMap -> {
                getMapValue(clazz, type)
                val map = value as Map<String, String>
                requestBuilder.addParams(map)
            }
            is GetParam -> {
                // GetParam and Query share this path, with the same toString conversion as above.
                requestBuilder.appendParam(annotation.name, value.toString())
            }
            is GetParamMap -> {
                getMapValue(clazz, type)
                val map = value as Map<String, String>
                requestBuilder.appendParams(map)
            }
            is Part -> {
                // The content type is set before value is checked, so it stays on the builder even
                // when the check then throws.
                requestBuilder.setMultiPartType(annotation.contentType)
                if (value is IMultipartBody)
                    requestBuilder.addPart(value)
                else {
                    throw parameterError("@Part  must be of type MultipartBody: " + clazz)
                }
            }
            is PartList -> {
                requestBuilder.setMultiPartType(annotation.contentType)
                //必须是一个List类
                if (List::class.java.isAssignableFrom(clazz)) {
                    // Finds how the declared type fills in List's type argument. A raw List is not
                    // a ParameterizedType and is rejected below.
                    val listType = TypeUtils.getSupertype(type, clazz!!, List::class.java)
                    //如果不是一个泛型
                    if (listType !is ParameterizedType) {
                        throw parameterError("List must include generic types (e.g., List<IMultipartBody>)")
                    } else {
                        val typeInList = TypeUtils.getParameterUpperBound(0, listType)
                        // Accepts any element type whose raw class is IMultipartBody or a subtype,
                        // for example List<MultipartBodyImpl>.
                        if (IMultipartBody::class.java.isAssignableFrom(TypeUtils.getRawType(typeInList))) {
                            requestBuilder.addParts(value as List<IMultipartBody>)
                        } else {
                            throw parameterError("PartList   must be of type IMultipageBody -> Type " + typeInList)
                        }
                    }

                } else {
                    throw parameterError("List parameter type must be List")
                }
            }
            is Field -> {
                requestBuilder.addParam(annotation.name, value.toString())
            }
            is FieldMap -> {
                getMapValue(clazz, type)
                val map = value as Map<String, String>
                requestBuilder.addParams(map)
            }
            is Query -> {
                requestBuilder.appendParam(annotation.name, value.toString())
            }
            is QueryMap -> {
                getMapValue(clazz, type)
                val map = value as Map<String, String>
                requestBuilder.appendParams(map)
            }
            is Body -> {
                // A null body is skipped, so any body set earlier on the builder is kept.
                if (value != null) {
                    requestBuilder.setBody(value)
                }
            }
            else -> {
                // Unrecognised annotations are logged and otherwise ignored, and the request is
                // still built.
                Log.e("HttpService:", "else ----------------------->annotation:" + annotation.javaClass.name)
            }
        }
    }

    // Checks that the parameter is a Map<String, String>
    private fun getMapValue(clazz: Class<*>?, type: Type) {
        // Throws for any non-Map type and for a raw Map. A parameterized Map needs both type
        // arguments to be exactly String, so Map<String, Int> fails on the value type.
        if (Map::class.java.isAssignableFrom(clazz)) {
            val mapType = TypeUtils.getSupertype(type, clazz!!, Map::class.java)
            if (mapType !is ParameterizedType) {
                throw parameterError("Map must include generic types (e.g., Map<String, String>)")
            } else {
                val keyType = TypeUtils.getParameterUpperBound(0, mapType)
                val valueType = TypeUtils.getParameterUpperBound(1, mapType)
                if (String::class.java != keyType || String::class.java != valueType) {
                    throw parameterError("Map keys or values must be of type String -> keyType:" + keyType + " ,valueType " + valueType)
                }
            }
        } else {
            throw parameterError("Map parameter type must be Map")
        }
    }

    private fun createException(message: String, vararg args: Any?): RuntimeException {
        return createExceptionWithCause(null, message, *args)
    }

    private fun createExceptionWithCause(cause: Throwable?, message: String, vararg args: Any?): RuntimeException {
        // message is used as a format string. Every call here passes no args, so the text comes
        // through as written.
        val msg = String.format(message, *args)
        return IllegalArgumentException(msg, cause)
    }

    private fun parameterError(message: String, vararg args: Any?): RuntimeException {
        // Every type-check failure above goes through here and ends as an IllegalArgumentException
        // carrying this suffixed message.
        return createException("$message (parameter #)" , *args)
    }
}
