/*
 * Chooses the handler class for each element of a schema document from its name code. Elements in
 * the XML Schema namespace whose local name is in the table get their dedicated class, and all
 * others, from other namespaces or unlisted names, become plain SchemaElements. Every element it
 * makes points back to this factory, which is how elements reach the compiler and configuration.
 */
package com.welromex.schema.sdoc;

import com.welromex.schema.SchemaCompiler;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.om.NamePool;

/** Makes the handler object for each element of a schema document. */
public class SchemaNodeFactory {
    private final SchemaCompiler compiler;
    private final PipelineConfiguration pipe;

    public SchemaNodeFactory(SchemaCompiler compiler, PipelineConfiguration pipe) {
        this.compiler = compiler;
        this.pipe = pipe;
    }

    public SchemaCompiler getSchemaCompiler() {
        return compiler;
    }

    public PipelineConfiguration getPipelineConfiguration() {
        return pipe;
    }

    public SchemaElement makeElement(int nameCode) {
        NamePool pool = compiler.getConfiguration().getNamePool();
        // The namespace URI is checked first, so an element named "schema" in another namespace
        // still becomes a plain SchemaElement.
        SchemaElement e = !pool.getURI(nameCode).equals("http://www.w3.org/2001/XMLSchema")
                ? new SchemaElement() : switch (pool.getLocalName(nameCode)) {
                    case "schema" -> new XSDSchema();
                    case "import" -> new XSDImport();
                    case "override" -> new XSDOverride();
                    case "redefine" -> new XSDRedefine();
                    case "simpleType" -> new XSDSimpleType();
                    case "restriction" -> new XSDRestriction();
                    case "complexType" -> new XSDComplexType();
                    case "element" -> new XSDElement();
                    case "attribute" -> new XSDAttribute();
                    case "attributeGroup" -> new XSDAttributeGroup();
                    case "group" -> new XSDGroup();
                    case "notation" -> new XSDNotation();
                    default -> new SchemaElement();
                };
        // Set here rather than in constructors so that every handler class gets them the same way;
        // init must still be called to place the element in a tree.
        e.factory = this;
        e.nameCode = nameCode;
        return e;
    }
}
