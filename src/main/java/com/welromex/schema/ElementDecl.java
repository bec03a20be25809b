/*
 * An element declaration component whose kind "element" prefixes its PreparedSchema key.
 */
package com.welromex.schema;

import com.welromex.config.EnterpriseConfiguration;

public class ElementDecl extends SchemaComponent {
    public ElementDecl(EnterpriseConfiguration config) {
        super(config, "element");
    }
}
