/**
 * Only the type of Utils' unused field effect; it has no members.
 */
final class Effect {
}
