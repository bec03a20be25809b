/*
 * A notation component of kind "notation", found through getNotation.
 */
package com.welromex.schema;

import com.welromex.config.EnterpriseConfiguration;

public class Notation extends SchemaComponent {
    public Notation(EnterpriseConfiguration config) {
        super(config, "notation");
    }
}
