/*
 * An attribute group component, whose kind "attributeGroup" prefixes its PreparedSchema key.
 */
package com.welromex.schema;

import com.welromex.config.EnterpriseConfiguration;

public class AttributeGroupDecl extends SchemaComponent {
    public AttributeGroupDecl(EnterpriseConfiguration config) {
        super(config, "attributeGroup");
    }
}
