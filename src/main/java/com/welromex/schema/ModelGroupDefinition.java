/*
 * A named model group component, of kind "group", found through getGroup.
 */
package com.welromex.schema;

import com.welromex.config.EnterpriseConfiguration;

public class ModelGroupDefinition extends SchemaComponent {
    public ModelGroupDefinition(EnterpriseConfiguration config) {
        super(config, "group");
    }
}
