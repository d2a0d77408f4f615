package viewmodel

/** A one-off event a screen reacts to once, such as a navigation or a snackbar. */
interface ReplyEvent
