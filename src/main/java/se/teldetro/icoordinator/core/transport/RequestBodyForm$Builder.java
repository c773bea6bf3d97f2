package se.teldetro.icoordinator.core.transport;

import java.util.ArrayList;

/**
 * Collects form parts in insertion order.
 */
public class RequestBodyForm$Builder {
    private final ArrayList<RequestBodyForm$Part> parts;
    private final String boundary;

    /**
     * A null boundary makes the form generate a random one.
     */
    public RequestBodyForm$Builder() {
        this.parts = new ArrayList<>();
        this.boundary = null;
    }

    /**
     * Fixes the boundary instead of a random one.
     */
    RequestBodyForm$Builder(final String boundary) {
        this.parts = new ArrayList<>();
        this.boundary = boundary;
    }

    public RequestBodyForm$Builder addPart(final String name, final String value) {
        this.parts.add(new RequestBodyForm$PartNameValue(name, value));
        return this;
    }

    public RequestBodyForm$Builder addPart(final String name, final String filename, final RequestBody body) {
        this.parts.add(new RequestBodyForm$PartFilenameBody(name, filename, body));
        return this;
    }

    public RequestBodyForm build() {
        return new RequestBodyForm(this.parts, this.boundary);
    }
}
