/*
 * Argument checks that throw IllegalArgumentException on null or empty strings. The lazy variant
 * builds its message only when the check fails.
 */
package util

fun requireNotEmpty(nullableString: CharSequence?): CharSequence {
    require(!nullableString.isNullOrEmpty())
    return nullableString
}

@Throws(IllegalArgumentException::class)
inline fun requireNotEmptyLazy(value: String?, lazyMessage: () -> Any) {
    if (value.isNullOrEmpty()) {
        val message = lazyMessage()
        throw IllegalArgumentException(message.toString())
    }
}
