/*
 * A complex type component of kind "complexType"; as a SchemaType it is keyed under
 * PreparedSchema's shared "type" prefix.
 */
package com.welromex.schema;

import com.welromex.config.EnterpriseConfiguration;

import net.sf.saxon.type.SchemaType;

public class UserComplexType extends SchemaComponent implements SchemaType {
    public UserComplexType(EnterpriseConfiguration config) {
        super(config, "complexType");
    }

    @Override
    public boolean isSimpleType() {
        return false;
    }
}
