package com.welromex.schema.sdoc;

import com.welromex.schema.Notation;

import net.sf.saxon.type.SchemaException;

/** Handler for xs:notation: makes the component that its name attribute declares. */
public class XSDNotation extends SchemaElement {
    @Override
    public void prepareAttributes() throws SchemaException {
        setComponentName(new Notation(getConfiguration()));
    }

    public Notation getNotation() {
        return (Notation) component;
    }
}
