/*
 * Contract for push status, service registration, enabled state, and storing and reading tokens.
 */
package app.push.repository

import app.status.PushStatus

/**
 * Repository接口，定义数据访问方法
 */
interface PushRepository {

    fun getPushInfo(): PushStatus

    fun registerService(serviceName: String)

    fun isEnabled(): Boolean

    fun storeToken(token: String)

    fun getOemToken(): String

}
