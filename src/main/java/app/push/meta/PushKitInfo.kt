/*
 * Open base class whose only member is a fixed logging tag string.
 */
package app.push.meta

open class PushKitInfo {

    /**
     * 日志Tag
     */
    val tag: String = "PushKit_2.2.00_PushKitEventListener"

}
