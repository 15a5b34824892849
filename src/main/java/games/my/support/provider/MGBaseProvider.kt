package games.my.support.provider

/**
 * Base of the credential providers; a provider that has no credential answers null.
 */
abstract class MGBaseProvider<T> : MGProvider<T?>
