package ru.pelraro.logic.content

/** The mailbox that a command works on. */
data class MailboxContext(val login: String)
