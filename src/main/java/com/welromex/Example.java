/*
 * Reads one schema document from a file path, registers the compiled schema in the configuration,
 * then prints each registered namespace with one line per component. main builds a fresh
 * configuration and compiler and passes them to run, so another caller can pass a compiler it has
 * already set up. Components that are SimpleTypeDefinitions get extra fields on their line:
 * derivation method, final prohibitions and the local name of the base type.
 */
package com.welromex;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.schema.PreparedSchema;
import com.welromex.schema.SchemaCompiler;
import com.welromex.schema.SchemaComponent;
import com.welromex.schema.sdoc.SchemaDocument;
import com.welromex.schema.sdoc.SchemaReader;
import com.welromex.schema.sdoc.SimpleTypeDefinition;

import java.io.File;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.type.SchemaException;

/**
 * Compiles the schema file given as argument, registers it, and lists the components of each
 * registered namespace. Warnings and errors go to standard error.
 */
public class Example {
    public static void main(String[] args) {
        run(args[0], new SchemaCompiler(new EnterpriseConfiguration()));
    }

    public static void run(String file, SchemaCompiler compiler) {
        EnterpriseConfiguration config = compiler.getConfiguration();
        PipelineConfiguration pipe = compiler.getPipelineConfiguration();
        try {
            // With a null base, getSource uses the file URI as it is; read then builds and checks
            // the document and records it in the compiler.
            SchemaDocument doc = SchemaReader.read(
                    SchemaReader.getSource(null, new File(file).toURI().toString(), pipe, null), compiler, pipe, null);
            // Registration is keyed by target namespace, so an earlier schema of the same
            // namespace is replaced.
            config.addSchema(doc.getXSDSchema().getSchema());
        } catch (SchemaException e) {
            // A failed read is only reported, and the listing below still runs over whatever was
            // registered before.
            compiler.error(e.getMessage(), null);
        }
        NamePool pool = config.getNamePool();
        // The schemas come from a TreeMap, so namespaces print in sorted order.
        for (PreparedSchema schema : config.getSchemas().values()) {
            System.out.println("namespace \"" + schema.getTargetNamespace() + "\"");
            for (SchemaComponent c : schema.getComponents()) {
                String line = "  " + c.getKind() + " " + c.getName() + " level=" + c.getRedefinitionLevel();
                if (c instanceof SimpleTypeDefinition) {
                    SimpleTypeDefinition t = (SimpleTypeDefinition) c;
                    // A fingerprint of -1 means no base type and prints as "none"; any other value
                    // is looked up in the name pool.
                    int base = t.getBaseTypeFingerprint();
                    line += " derivation=" + t.getDerivationMethod() + " final=" + t.getFinalProhibitions()
                            + " base=" + (base == -1 ? "none" : pool.getLocalName(base));
                }
                System.out.println(line);
            }
        }
    }
}
