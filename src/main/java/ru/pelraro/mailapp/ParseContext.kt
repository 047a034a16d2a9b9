package ru.pelraro.mailapp

/**
 * What ConfigurationParser needs from its caller. The bundled configuration is parsed whole, so it
 * needs nothing yet.
 */
class ParseContext
