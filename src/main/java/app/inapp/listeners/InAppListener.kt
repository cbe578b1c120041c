package app.inapp.listeners

/** Receives the in-app callbacks; tag names it in the log. */
open class InAppListener(@JvmField val tag: String)
