package com.welromex.schema.sdoc;

import com.welromex.schema.ElementDecl;

import net.sf.saxon.type.SchemaException;

/** Handler for xs:element: makes the component that its name attribute declares. */
public class XSDElement extends SchemaElement {
    @Override
    public void prepareAttributes() throws SchemaException {
        setComponentName(new ElementDecl(getConfiguration()));
    }

    public ElementDecl getElementDeclaration() {
        return (ElementDecl) component;
    }
}
