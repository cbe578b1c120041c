/*
 * Implements PushRepository over the storage repository that StorageProvider returns for the held
 * context and sdkConfig. It asks StorageProvider for that repository again on every call instead
 * of keeping a reference.
 */
package app.push.repository

import android.content.Context
import app.SdkConfig
import app.dispatcher.component.StorageProvider
import app.status.PushStatus

class SdkPushRepository(
    val context: Context,
    val sdkConfig: SdkConfig
) : PushRepository {

    override fun getPushInfo(): PushStatus {
        return  StorageProvider.getRepository(context,sdkConfig).getPushInfo()
    }

    override fun registerService(serviceName: String) {
        return  StorageProvider.getRepository(context,sdkConfig).registerService(serviceName)
    }

    override fun isEnabled(): Boolean {
        return  StorageProvider.getRepository(context,sdkConfig).getPushEnabledState().enabled
    }

    override fun storeToken(token: String) {
        // The token is written under the fixed key mi_push_token through storeValue. getOemToken
        // reads through a different call, getPushTokens().oemToken.
        return  StorageProvider.getRepository(context,sdkConfig).storeValue("mi_push_token",token)
    }

    override fun getOemToken(): String {
        return  StorageProvider.getRepository(context,sdkConfig).getPushTokens().oemToken
    }

}
