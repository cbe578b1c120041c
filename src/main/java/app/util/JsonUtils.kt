package app.util

import org.json.JSONObject

object JsonUtils
{
    // A copy, so that evaluating or sending it leaves the event's own attributes as they are.
    @JvmStatic
    fun toJsonObject(attributes: JSONObject?): JSONObject = JSONObject(attributes?.toString() ?: "{}")
}
