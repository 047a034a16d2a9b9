/*
 * Checks that the sticker packs bundled with the app load in their stored order with every
 * sticker, and that the configuration parser rejects any pack or sticker missing a required field.
 */
package ru.pelraro.logic.content

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import ru.pelraro.mailapp.ConfigurationParser
import ru.pelraro.mailapp.ParseContext
import ru.pelraro.mailapp.RequiredFieldException

/**
 * Runs as a plain JUnit test with no Robolectric runner, so the loader and parser are exercised
 * without Android.
 */
class StickerPackLoaderTest {

    @Test
    fun loadsTheBundledPacks() {
        // A fresh ParseContext is enough to read the bundled packs.
        val packs = StickerPackLoader.loadStickerPacks(ParseContext())

        // The expected order is the order in which the packs are stored, not sorted by name.
        assertEquals(listOf("pack_5", "pack_1", "pack_2", "pack_3", "pack_4", "agent_95", "agent_157", "agent_124"),
            packs.map { it.name })
        // The sizes line up with the names above; together the eight packs hold 149 stickers.
        assertEquals(listOf(12, 8, 6, 7, 7, 25, 60, 24), packs.map { it.stickers.size })
        // The first pack's thumbnail and first sticker keep their URLs exactly as stored.
        assertEquals("https://cdn.example/img/53/0D98B2.png", packs[0].thumbnailUrl)
        assertEquals("https://cdn.example/img/3A/28F1C0.png", packs[0].stickers[0].imageUrl)
    }

    @Test
    fun missingRequiredFieldsAreRejected() {
        val parser = ConfigurationParser(ParseContext())
        val sticker = """{"imageUrl": "https://cdn.example/a.png"}"""

        // Each case leaves out exactly one required item: the pack name, its thumbnailUrl, its
        // stickers list, a sticker's imageUrl, and the top-level stickers array.
        for (json in listOf(
            """{"stickers": [{"thumbnailUrl": "t", "stickers": [$sticker]}]}""",
            """{"stickers": [{"name": "n", "stickers": [$sticker]}]}""",
            """{"stickers": [{"name": "n", "thumbnailUrl": "t"}]}""",
            """{"stickers": [{"name": "n", "thumbnailUrl": "t", "stickers": [{}]}]}""",
            """{"config": {}}""")) {
            // The JSON text is passed as the assertion message, so a failure shows which case did
            // not throw.
            assertThrows(json, RequiredFieldException::class.java) { parser.parse(JSONObject(json)) }
        }
    }
}
