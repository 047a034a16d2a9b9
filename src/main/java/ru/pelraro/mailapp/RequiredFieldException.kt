package ru.pelraro.mailapp

/** A field that the configuration must have is missing. */
class RequiredFieldException(field: String) : Exception("Required field is missing: $field")
