/*
 * An attribute declaration component, of kind "attribute", which is also its key prefix.
 */
package com.welromex.schema;

import com.welromex.config.EnterpriseConfiguration;

public class AttributeDecl extends SchemaComponent {
    public AttributeDecl(EnterpriseConfiguration config) {
        super(config, "attribute");
    }
}
