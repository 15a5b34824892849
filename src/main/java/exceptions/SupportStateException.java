/*
 * Unchecked IllegalStateException subtype with no members of its own.
 */
package exceptions;

public final class SupportStateException extends IllegalStateException {}
