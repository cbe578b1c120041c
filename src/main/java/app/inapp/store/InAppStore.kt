package app.inapp.store

import app.inapp.listeners.InAppListener

/** The in-app listener that InAppHelper holds. */
class InAppStore : InAppListener("InApp_5.1.00_InAppStore")
