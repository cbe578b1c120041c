package app.inapp2

import android.content.Context
import app.SdkConfig
import app.inapp.data.InAppCache
import app.inapp.data.InAppRepository
import app.inapp.data.local.LocalRepository
import app.inapp.data.remote.RemoteRepository

/**
 * Holds the shared InAppRepository; it stays null until buildAndShow or getRepository first creates one.
 */
internal object RepositoryHolder
{
    @JvmField
    @Volatile
    var repository: InAppRepository? = null

    // The same build-once as InAppBuilder.buildAndShow, for the callers that only need the instance.
    @JvmStatic
    fun getRepository(context: Context, config: SdkConfig): InAppRepository =
        repository ?: synchronized(RepositoryHolder::class.java)
        {
            repository ?: InAppRepository(LocalRepository(context, config), RemoteRepository(), InAppCache())
                .also { repository = it }
        }
}
