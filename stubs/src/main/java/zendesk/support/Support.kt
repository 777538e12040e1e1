// Stand-in for the Zendesk Support SDK: a small support desk on this machine. Once init(Zendesk) has run (provider() is
// null before), uploadAttachment keeps a copy of the file's bytes under a new token and createRequest keeps the request
// (ids "1", "2"...). Tests read Support.requests and Support.uploads. A request needs an identity (Zendesk.setIdentity),
// a description and known attachment tokens, else onError (422 for refused content); callbacks run on the calling thread.
package zendesk.support

import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import zendesk.core.JwtIdentity
import zendesk.core.Zendesk
import java.io.File
import java.util.Collections
import java.util.Date
import java.util.UUID

class CustomField(val id: Long, val value: Any?)

class CreateRequest {
    var subject: String? = null
    var description: String? = null
    var tags: List<String>? = null
    var attachments: List<String>? = null
    var customFields: List<CustomField>? = null
}

class Request(
    val id: String?,
    val subject: String?,
    val description: String?,
    val tags: List<String>,
    val attachments: List<UploadResponse>,
    val customFields: List<CustomField>,
    val requesterId: String?,
    val createdAt: Date
)

class UploadResponse(val token: String?, val fileName: String, val contentType: String, val bytes: ByteArray)

class RequestProvider internal constructor() {
    fun createRequest(request: CreateRequest, callback: ZendeskCallback<in Request>?) {
        val identity = Zendesk.getIdentity() ?: return fail(callback, ErrorResponse("No identity set"))
        if (request.description.isNullOrBlank()) return fail(callback, ErrorResponse("Description: cannot be blank", 422))
        val attachments = request.attachments.orEmpty().map {
            Support.uploads[it] ?: return fail(callback, ErrorResponse("Attachment token $it is invalid", 422))
        }
        val created = synchronized(Support.requests) {
            Request((Support.requests.size + 1).toString(), request.subject, request.description, request.tags.orEmpty(),
                attachments, request.customFields.orEmpty(), (identity as? JwtIdentity)?.jwtUserIdentifier, Date())
                .also { Support.requests.add(it) }
        }
        callback?.onSuccess(created)
    }
}

class UploadProvider internal constructor() {
    fun uploadAttachment(fileName: String, file: File, mimeType: String, callback: ZendeskCallback<in UploadResponse>?) {
        val bytes = try {
            file.readBytes()
        } catch (e: Exception) {
            return fail(callback, ErrorResponse(e.toString()))
        }
        val upload = UploadResponse(UUID.randomUUID().toString(), fileName, mimeType, bytes)
        Support.uploads[upload.token!!] = upload
        callback?.onSuccess(upload)
    }
}

class ProviderStore internal constructor() {
    private val requestProvider = RequestProvider()
    private val uploadProvider = UploadProvider()
    fun requestProvider(): RequestProvider = requestProvider
    fun uploadProvider(): UploadProvider = uploadProvider
}

object Support {
    val INSTANCE: Support get() = this

    /** Every request created, in order. */
    val requests: MutableList<Request> = Collections.synchronizedList(ArrayList())

    /** Every attachment uploaded, by token. */
    val uploads: MutableMap<String, UploadResponse> = Collections.synchronizedMap(LinkedHashMap())

    private var providerStore: ProviderStore? = null

    fun init(zendesk: Zendesk) {
        if (zendesk.isInitialized) providerStore = ProviderStore()
    }

    fun provider(): ProviderStore? = providerStore
}

private fun fail(callback: ZendeskCallback<*>?, error: ErrorResponse) {
    callback?.onError(error)
}
