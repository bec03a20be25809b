package com.welromex.schema.sdoc;

import com.welromex.schema.UserComplexType;

import net.sf.saxon.type.SchemaException;

/** Handler for xs:complexType: makes the component that its name attribute declares. */
public class XSDComplexType extends SchemaElement {
    @Override
    public void prepareAttributes() throws SchemaException {
        setComponentName(new UserComplexType(getConfiguration()));
    }

    public UserComplexType getComplexType() {
        return (UserComplexType) component;
    }
}
