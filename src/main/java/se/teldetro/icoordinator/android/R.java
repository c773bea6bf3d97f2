package se.teldetro.icoordinator.android;

public final class R {
}
