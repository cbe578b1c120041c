/*
 * Implements PushRepository by passing every call unchanged to the wrapped localRepository and
 * returning its result. Results and exceptions are therefore exactly those of that repository.
 */
package app.push.repository

import app.status.PushStatus

class DelegatingPushRepository(
    val localRepository: PushRepository
) : PushRepository {
    override fun getPushInfo(): PushStatus {
        return localRepository.getPushInfo()
    }

    override fun registerService(serviceName: String) {
        localRepository.registerService(serviceName)
    }

    override fun isEnabled(): Boolean {
        return localRepository.isEnabled()
    }

    override fun storeToken(token: String) {
        return localRepository.storeToken(token)
    }

    override fun getOemToken(): String {
        return localRepository.getOemToken()
    }

}
