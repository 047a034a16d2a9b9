/*
 * Holds the parsed configuration: sticker packs, each with a name, a thumbnail URL and its sticker
 * image URLs.
 */
package ru.pelraro.mailapp.dto.configuration

data class Configuration(val stickersConfig: StickersConfig)

data class StickersConfig(val stickerPacks: List<StickerPack>)

data class StickerPack(val name: String, val thumbnailUrl: String, val stickers: List<Sticker>)

data class Sticker(val imageUrl: String)
