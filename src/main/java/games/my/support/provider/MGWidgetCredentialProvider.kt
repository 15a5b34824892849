/*
 * Declares the single OAuth code a widget credential provider supplies. An empty code is rejected
 * by requireNotEmptyLazy at construction.
 */
package games.my.support.provider

import util.requireNotEmptyLazy

/**
 * Base abstract class for oauth code provider.
 */
abstract class MGWidgetCredentialProvider : MGBaseProvider<MGWidgetCredentialProvider.Credential>() {
    data class Credential(val oauthCode: String) {
        init {
            requireNotEmptyLazy(oauthCode) { "OAuth code cannot be null or empty" }
        }
    }
}
