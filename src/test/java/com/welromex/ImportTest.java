/*
 * Tests xs:import by running the example on a.xsd in urn:a and checking the printed listing of
 * each namespace together with its errors and warnings. The cases cover import cycles, built-in
 * namespaces imported without a location, bad or missing documents, a SchemaURIResolver and
 * repeated imports of one namespace.
 */
package com.welromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.schema.SchemaCompiler;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

public class ImportTest extends ExampleTestBase {
    /**
     * Body of an imported urn:b document: a list type S, printed with derivation 8 and base none,
     * and an element F.
     */
    private static final String B = "<xs:simpleType name='S'><xs:list itemType='xs:int'/></xs:simpleType><xs:element name='F'/>";

    private void importer(String imports) throws Exception {
        // The imports come before element A, so A ends the urn:a body.
        schema("a.xsd", "urn:a", imports + "<xs:element name='A'/>");
    }

    @Test
    public void registersImportedNamespaceOnceThroughACycle() throws Exception {
        importer("<xs:import namespace='urn:b' schemaLocation='b.xsd'/>");
        // b.xsd imports a.xsd back, and each namespace is still listed once.
        schema("b.xsd", "urn:b", "<xs:import namespace='urn:a' schemaLocation='a.xsd'/>" + B);
        assertEquals("namespace \"urn:a\"\n  element A level=0\nnamespace \"urn:b\"\n"
                + "  simpleType S level=0 derivation=8 final=0 base=none\n  element F level=0\n", run("a.xsd"));
    }

    @Test
    public void buildsStandardNamespacesWithoutLocation() throws Exception {
        // None of the three imports has a schemaLocation, so each is expected to come from a
        // built-in schema, with attributes listed in the order their builders give them.
        importer("<xs:import namespace='http://www.w3.org/XML/1998/namespace'/>"
                + "<xs:import namespace='http://www.w3.org/2001/XMLSchema-instance'/>"
                + "<xs:import namespace='http://www.w3.org/2005/xpath-functions'/>");
        String out = run("a.xsd");
        assertTrue(out, out.contains("XML/1998/namespace\"\n  attribute lang level=0\n"));
        assertTrue(out, out.contains("XMLSchema-instance\"\n  attribute type level=0\n  attribute nil"));
        assertTrue(out, out.contains("xpath-functions\"\n  element analyze-string-result"));
    }

    @Test
    public void reportsWrongNamespacesAndMissingFiles() throws Exception {
        importer("<xs:import namespace='urn:a'/><xs:import namespace='urn:c' schemaLocation='b.xsd'/>"
                + "<xs:import namespace='urn:d' schemaLocation='none.xsd'/><xs:import/>"
                + "<xs:import namespace='urn:e' schemaLocation='bad.xsd'/>");
        schema("b.xsd", "urn:b", B);
        // The start tag is unterminated, so bad.xsd cannot be parsed as XML.
        write("bad.xsd", "<xs:schema");
        String out = run("a.xsd");
        assertTrue(out, out.contains("line 2: The 'namespace' attribute in the 'import' element cannot be the same"));
        assertTrue(out, out.contains("Failed to process imported schema document"));
        assertTrue(out, out.contains("differs from the targetNamespace of the imported schema"));
        // A missing file is only a warning, reported at the importing line in a.xsd.
        assertTrue(out, out.contains("Warning at " + dir.getRoot().toURI() + "a.xsd line 2: Imported schema document none.xsd cannot be located"));
        assertFalse(out, out.contains("urn:c\""));
        // split yields one more part than there are occurrences, because the output ends with the
        // listing and not with the word, so this asserts exactly one warning.
        assertEquals(out, 1, out.split("Warning").length - 1);
        assertTrue(out, out.endsWith("namespace \"urn:a\"\n  element A level=0\n"));
    }

    @Test
    public void failsOnInvalidImportedSchema() throws Exception {
        importer("<xs:import namespace='urn:b' schemaLocation='b.xsd'/>");
        // An unnamed top-level simple type makes b.xsd invalid, so the import is expected to fail.
        schema("b.xsd", "urn:b", "<xs:simpleType/>");
        assertTrue(run("a.xsd").endsWith("Error: Imported schema is invalid\n"));
    }

    @Test
    public void asksTheSchemaURIResolverWithoutLocation() throws Exception {
        importer("<xs:import namespace='urn:b'/><xs:import namespace='urn:x'/>");
        schema("b.xsd", "urn:b", B);
        // The resolver finds b.xsd for urn:b and returns an empty array for any other namespace,
        // so urn:x cannot be located.
        compiler.getPipelineConfiguration().setSchemaURIResolver((ns, base, locations) -> ns.equals("urn:b")
                ? new Source[]{new StreamSource(dir.getRoot().toURI() + "b.xsd")} : new Source[0]);
        String out = run("a.xsd");
        assertTrue(out, out.contains("Cannot locate a schema document for namespace urn:x"));
        assertTrue(out, out.contains("namespace \"urn:b\"\n  simpleType S"));
    }

    @Test
    public void skipsSecondImportUnlessMultipleImportsAllowed() throws Exception {
        // Three imports of urn:b, the last naming c.xsd, whose target namespace is urn:c.
        importer("<xs:import namespace='urn:b' schemaLocation='b.xsd'/><xs:import namespace='urn:b' schemaLocation='b2.xsd'/>"
                + "<xs:import namespace='urn:b' schemaLocation='c.xsd'/>");
        schema("b.xsd", "urn:b", B);
        schema("b2.xsd", "urn:b", "<xs:element name='G'/>");
        schema("c.xsd", "urn:c", "<xs:element name='C'/>");
        // Without the property, the urn:b section ends with what b.xsd declares.
        assertTrue(run("a.xsd").endsWith("\"urn:b\"\n  simpleType S level=0 derivation=8 final=0 base=none\n  element F level=0\n"));
        // run reads the compiler field, so replacing it gives the second run a fresh configuration
        // with the property set.
        compiler = new SchemaCompiler(new EnterpriseConfiguration());
        compiler.getConfiguration().setConfigurationProperty("http://saxon.sf.net/feature/multipleSchemaImports", Boolean.TRUE);
        assertTrue(run("a.xsd").endsWith("\"urn:b\"\n  element G level=0\n"));
    }
}
