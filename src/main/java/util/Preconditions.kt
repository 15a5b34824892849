package util

/**
 * Throws IllegalArgumentException on null or empty input.
 */
fun requireNotEmpty(nullableString: CharSequence?): CharSequence {
    require(!nullableString.isNullOrEmpty())
    return nullableString
}

@Throws(IllegalArgumentException::class)
inline fun String?.requireNotEmptyLazy(lazyMessage: () -> Any) {
    if (this.isNullOrEmpty()) {
        val message = lazyMessage()
        throw IllegalArgumentException(message.toString())
    }
}
