package se.teldetro.icoordinator.core.collection;

/**
 * Declares no members, so it carries no state or behaviour.
 */
class Workspaces1 {
}
