package com.welromex.schema.sdoc;

/** The base of handlers whose only children are annotations. */
public abstract class AnnotationParent extends SchemaElement {
}
