package app.inapp2

import app.inapp.data.InAppRepository

/**
 * Holds the shared InAppRepository; it stays null until buildAndShow first creates one.
 */
internal object RepositoryHolder
{
    @JvmField
    var repository: InAppRepository? = null

}
