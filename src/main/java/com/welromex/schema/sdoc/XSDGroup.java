package com.welromex.schema.sdoc;

import com.welromex.schema.ModelGroupDefinition;

import net.sf.saxon.type.SchemaException;

/** Handler for xs:group: makes the component that its name attribute declares. */
public class XSDGroup extends SchemaElement {
    @Override
    public void prepareAttributes() throws SchemaException {
        setComponentName(new ModelGroupDefinition(getConfiguration()));
    }

    public ModelGroupDefinition getGroupDeclaration() {
        return (ModelGroupDefinition) component;
    }
}
