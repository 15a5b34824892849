/*
 * Wraps a message in an MGException that carries the INTERNAL_ERROR code.
 */
package util

import games.my.support.MGException
import games.my.support.MGSupportErrors

fun createInternalException(message: String): MGException = MGException(
    MGSupportErrors.INTERNAL_ERROR.code,
    message
)
