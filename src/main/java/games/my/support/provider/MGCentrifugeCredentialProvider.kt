/*
 * Declares the token pair a centrifuge credential provider supplies.
 */
package games.my.support.provider

import util.requireNotEmptyLazy

/**
 * Base abstract class for centrifuge token and request token provider.
 */
abstract class MGCentrifugeCredentialProvider : MGBaseProvider<MGCentrifugeCredentialProvider.Credential>() {
    data class Credential(val requestToken: String, val centrifugeToken: String) {
        /**
         * Both tokens go through requireNotEmptyLazy at construction, so empty request or
         * centrifuge tokens are rejected there.
         */
        init {
            requireNotEmptyLazy(requestToken) { "Request token cannot be null or empty" }
            requireNotEmptyLazy(centrifugeToken) { "Centrifuge token cannot be null or empty" }
        }
    }
}
