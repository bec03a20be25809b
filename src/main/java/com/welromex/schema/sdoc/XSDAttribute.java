package com.welromex.schema.sdoc;

import com.welromex.schema.AttributeDecl;

import net.sf.saxon.type.SchemaException;

/** Handler for xs:attribute: makes the component that its name attribute declares. */
public class XSDAttribute extends SchemaElement {
    @Override
    public void prepareAttributes() throws SchemaException {
        setComponentName(new AttributeDecl(getConfiguration()));
    }

    public AttributeDecl getAttributeDeclaration() {
        return (AttributeDecl) component;
    }
}
