/*
 * Turns the configuration JSON into a Configuration: the top-level stickers array holds packs,
 * each with name, thumbnailUrl and its own stickers array of imageUrl objects. A missing field
 * throws RequiredFieldException naming it, and nothing is defaulted.
 */
package ru.pelraro.mailapp

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.mailapp.dto.configuration.Configuration
import ru.pelraro.mailapp.dto.configuration.Sticker
import ru.pelraro.mailapp.dto.configuration.StickerPack
import ru.pelraro.mailapp.dto.configuration.StickersConfig

/** Reads the app's configuration; every field that it reads is required. */
class ConfigurationParser(context: ParseContext) {

    @Throws(JSONException::class, RequiredFieldException::class)
    fun parse(json: JSONObject): Configuration {
        val packs = json.requiredArray("stickers").objects().map { pack ->
            StickerPack(
                pack.requiredString("name"),
                pack.requiredString("thumbnailUrl"),
                pack.requiredArray("stickers").objects().map { Sticker(it.requiredString("imageUrl")) })
        }
        return Configuration(StickersConfig(packs))
    }

    /**
     * getJSONObject throws JSONException when an element is not an object, so every array entry
     * must be one.
     */
    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun JSONObject.requiredArray(name: String) =
        optJSONArray(name) ?: throw RequiredFieldException(name)

    /**
     * A missing name yields null here, which the elvis turns into the exception.
     */
    private fun JSONObject.requiredString(name: String): String =
        optString(name, null) ?: throw RequiredFieldException(name)
}
