// Stand-in for the net.sf.saxon class of this name: carries the SchemaURIResolver that a caller hands in.
package net.sf.saxon.event;

import net.sf.saxon.lib.SchemaURIResolver;

public class PipelineConfiguration {
    private SchemaURIResolver schemaURIResolver;

    public SchemaURIResolver getSchemaURIResolver() {
        return schemaURIResolver;
    }

    public void setSchemaURIResolver(SchemaURIResolver resolver) {
        schemaURIResolver = resolver;
    }
}
