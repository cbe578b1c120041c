package app.inapp2.event

/** What the app reports of a self-handled campaign, with the event that it tracks. */
enum class SelfHandledAction(val eventName: String)
{
    CLICKED("MOE_IN_APP_PRIMARY_CLICKED"),
    SHOWN("MOE_IN_APP_SHOWN")
}
