package se.teldetro.icoordinator.core.transport.file;

/**
 * Declares no members and is never referenced in the other classes here.
 */
class TransferReceipt$1 {
}
