package games.my.support

/**
 * An error reported to the caller; code is one of MGSupportErrors' codes.
 */
class MGException(val code: Int, message: String) : Exception(message)
