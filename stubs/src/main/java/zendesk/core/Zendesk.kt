// Stand-in for the Zendesk core SDK: keeps the account settings given to init and the identity requests are made as.
// Callable both as Zendesk.x and Zendesk.INSTANCE.x.
package zendesk.core

import android.content.Context

interface Identity

class JwtIdentity(val jwtUserIdentifier: String) : Identity

object Zendesk {
    val INSTANCE: Zendesk get() = this

    var zendeskUrl: String? = null
        private set
    var applicationId: String? = null
        private set
    var oauthClientId: String? = null
        private set
    private var currentIdentity: Identity? = null

    val isInitialized: Boolean get() = zendeskUrl != null

    @get:JvmName("identity")
    val identity: Identity? get() = currentIdentity

    fun init(context: Context, zendeskUrl: String, applicationId: String, oauthClientId: String) {
        this.zendeskUrl = zendeskUrl
        this.applicationId = applicationId
        this.oauthClientId = oauthClientId
    }

    fun getIdentity(): Identity? = currentIdentity

    fun setIdentity(identity: Identity) {
        currentIdentity = identity
    }
}
