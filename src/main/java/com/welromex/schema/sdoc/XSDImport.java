/*
 * Resolves an xs:import element to a compiled schema for the imported namespace and registers that
 * schema with the configuration. prepareAttributes checks the attributes and finds a source for
 * the import. The source comes from schemaLocation or, when that is absent, from a built-in schema
 * for a standard namespace or from the pipeline's SchemaURIResolver. It then reads the source
 * through SchemaReader and checks that the imported document's target namespace matches the
 * namespace attribute. Several early returns skip loading, such as an import of the importing
 * document's own namespace, a document that is already being read, and some namespace statuses
 * reported by the configuration. The result is kept in importedSchema for getImportedSchema, which
 * may return null after such an early return.
 */
package com.welromex.schema.sdoc;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.schema.PreparedSchema;
import com.welromex.schema.SchemaCompiler;
import com.welromex.schema.SingleNamespaceSchema;

import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.lib.SchemaURIResolver;
import net.sf.saxon.om.AttributeCollection;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaException;

/**
 * getTargetNamespace reads the raw attribute, so it gives the same answer whether or not
 * prepareAttributes has run.
 */
public class XSDImport extends AnnotationParent {
    /**
     * Set from an already-loaded document, a built-in namespace schema, a freshly read document,
     * or an empty SingleNamespaceSchema when the document cannot be found or read; it stays null
     * when an early return comes first.
     */
    private PreparedSchema importedSchema;

    @Override
    public void prepareAttributes() throws SchemaException {
        AttributeCollection atts = getAttributeList();
        String[] allowed = {"id", "namespace", "schemaLocation"};
        // Only these three no-namespace attributes are accepted on xs:import.
        allowAttributes(atts, allowed);

        processId();
        String schemaLocation = atts.getValue("", "schemaLocation");
        String namespace = atts.getValue("", "namespace");
        // With neither attribute there is nothing to locate, so importedSchema stays null.
        if (schemaLocation == null && namespace == null) {
            // an xs:import with no attributes is permissible.
            return;
        }
        XSDSchema thisSchemaDocument = getXSDSchema();
        EnterpriseConfiguration config = getConfiguration();
        SchemaCompiler manager = thisSchemaDocument.getSchemaCompiler();
        // An absent namespace means a no-namespace import; the empty string lets the equals
        // comparisons below work without null checks and matches getTargetNamespace.
        if (namespace == null) {
            namespace = "";
        }
        String documentBase = getBaseURI();

        // read the external schema document

        Source source = null;
        // Without a schemaLocation the source stays null here and may later be supplied by the
        // SchemaURIResolver.
        if (schemaLocation != null) {
            source = SchemaReader.getSource(documentBase, schemaLocation, manager.getPipelineConfiguration(), namespace);
        }

        // check that the target namespace of the imported schema is not the same as the target namespace
        // of this schema document
        
        if (namespace.equals(thisSchemaDocument.getTargetNamespace())) {
            // For example, a document with targetNamespace "urn:a" that imports namespace="urn:a"
            // is rejected here before anything is read.
            error("The 'namespace' attribute in the 'import' element cannot be the same as " +
                    "the 'targetNamespace' of the containing schema");
            return;
        }
        
        // check whether the imported schema is already loaded

        if (source != null) {

            // if the document on that URI is already being loaded, don't try to load it again

            if (manager.isBeingRead(source.getSystemId())) {
                // This breaks import cycles: if A imports B and B imports A, the second import of
                // A finds A still in progress and stops.
                return;
            }

            // A document already compiled under the same system id and namespace is reused, but
            // execution continues, so the status checks below may still return or a later read may
            // replace importedSchema.
            XSDSchema existing = manager.getExistingSchemaDocument(source.getSystemId(), namespace);
            if (existing != null) {
                // we've found a document with the same system id and target namespace
                importedSchema = existing.getSchema();
            }
        }

        // check the current status of the namespace in the configuration

        int status = config.getNamespaceStatus(namespace);
        // Statuses 2 and 4 end the import with no load, status 3 ends it unless the
        // multipleSchemaImports property is set, and any other status goes on to load.
        if (status == 2) {
            return;
        }
        if (status == 4) {
            return;
        }

        // if this namespace is already loaded, don't import it again unless
        // the configuration allows multiple imported schemas with the same namespace

        if (status == 3) {
            // The property value is cast straight to Boolean, so it must be set to a Boolean.
            if (!(Boolean) config.getConfigurationProperty("http://saxon.sf.net/feature/multipleSchemaImports")) {
                return;
            }
        }

        // if no schemaLocation is given and this is one of the standard namespaces,
        // create the schema as a built-in one.

        if (schemaLocation == null) {
            // The three standard namespaces get a prebuilt schema that is added to the
            // configuration at once, skipping the namespace comparisons done after a read.
            if (namespace.equals("http://www.w3.org/XML/1998/namespace")) {
                importedSchema = XMLNamespaceSchema.buildSchema(config);
                config.addSchema(importedSchema);
                return;
            } else if (namespace.equals("http://www.w3.org/2001/XMLSchema-instance")) {
                importedSchema = XSINamespaceSchema.buildSchema(config);
                config.addSchema(importedSchema);
                return;
            } else if (namespace.equals("http://www.w3.org/2005/xpath-functions")) {
                importedSchema = FnNamespaceSchema.buildSchema(config);
                config.addSchema(importedSchema);
                return;
            }

            // the schemaLocation is omitted, but this namespace is not one of the standard ones:
            // in this case, try the SchemaURIResolver

            PipelineConfiguration pipe = getSchemaNodeFactory().getPipelineConfiguration();
            SchemaURIResolver resolver = pipe.getSchemaURIResolver();
            if (resolver != null) {
                try {
                    // An empty array is passed as the location hints because the import supplied
                    // none.
                    Source[] sources = resolver.resolve(namespace, getBaseURI(), new String[0]);
                    if (sources == null || sources.length == 0) {
                        warning("Cannot locate a schema document for namespace " + namespace);
                        // An unresolvable namespace is only a warning; the empty schema lets
                        // compilation go on, and the empty schema is not added to the
                        // configuration.
                        importedSchema = new SingleNamespaceSchema(
                                getConfiguration(), namespace);
                        return;// a schema with no type information
                    } else if (sources.length > 1) {
                        error("SchemaURIResolver returned more than one schema document");
                    } else {
                        source = sources[0];
                    }
                } catch (XPathException err) {
                    // Resolver failures are rethrown as SchemaException, so prepareAttributes
                    // keeps its declared exception type.
                    throw new SchemaException(err);
                }
            }
        }

        SchemaDocument importee;
        int errors;
        boolean noErrors;
        try {
            PipelineConfiguration pipe = getSchemaNodeFactory().getPipelineConfiguration();
            SchemaCompiler compiler = getSchemaNodeFactory().getSchemaCompiler();
            importee = SchemaReader.read(source, compiler, pipe, null);
            XSDSchema importedXSD = importee.getXSDSchema();

            errors = importedXSD.getErrorCount();
            importedSchema = importedXSD.getSchema();

            noErrors = errors == 0;

        } catch (SchemaException e) {
            Throwable cause = e.getException();
            // A missing or unreadable file is only a warning, while any other failure is an error;
            // in both cases an empty schema for the namespace stands in and nothing is registered.
            if (cause instanceof IOException) {
                warning("Imported schema document " + schemaLocation + " cannot be located: "
                        + cause.getClass().getName() + " (" + cause.getMessage() + ")");
            } else {
                error("Failed to process imported schema document: " + e.getMessage());
            }
            importedSchema = new SingleNamespaceSchema(
                    getConfiguration(), namespace);
            return;// a schema with no type information

        }
        if (!noErrors) {
            // Errors in the imported document abort the importing document, instead of being
            // reported and skipped like the namespace mismatches below.
            throw new SchemaException("Imported schema is invalid");
        }
        String importedNamespace = importee.getTargetNamespace();
        if (thisSchemaDocument.getTargetNamespace().equals(importedNamespace)) {
            error("The targetNamespace of the imported schema must not be the " +
                    "same as the targetNamespace of the importing schema");
            return;
        }

        // For example, namespace="urn:b" with an imported document whose targetNamespace is
        // "urn:c" is reported here, and the schema is not added.
        if (!namespace.equals(importedNamespace)) {
            error("The namespace attribute in xs:import differs from the targetNamespace of the imported schema");
            return;
        }
        // Any schema already registered for the namespace is replaced only by a valid, matching one.
        config.removeSchema(namespace);
        try {
            config.addSchema(importedSchema);
        } catch (TransformerConfigurationException e) {
            // A configuration failure at this point is treated as impossible and surfaces as an
            // AssertionError, not as a schema error.
            throw new AssertionError(e);
        }
    }

    public PreparedSchema getImportedSchema() {
        return importedSchema;
    }

    public String getTargetNamespace() {
        // An absent attribute yields the empty string, the same no-namespace convention
        // prepareAttributes uses.
        String uri = getAttributeList().getValue("", "namespace");
        if (uri==null) {
            return "";
        } else {
            return uri;
        }
    }

}
