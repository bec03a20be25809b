package com.welromex.schema.sdoc;

import com.welromex.schema.AttributeGroupDecl;

import net.sf.saxon.type.SchemaException;

/** Handler for xs:attributeGroup: makes the component that its name attribute declares. */
public class XSDAttributeGroup extends SchemaElement {
    @Override
    public void prepareAttributes() throws SchemaException {
        setComponentName(new AttributeGroupDecl(getConfiguration()));
    }

    public AttributeGroupDecl getAttributeGroupDecl() {
        return (AttributeGroupDecl) component;
    }
}
