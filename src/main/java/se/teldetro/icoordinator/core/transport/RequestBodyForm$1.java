package se.teldetro.icoordinator.core.transport;

/**
 * Has no members or behaviour.
 */
class RequestBodyForm$1 {
}
