package se.teldetro.icoordinator.core.collection.drive;

class BaseFile1 {
}
