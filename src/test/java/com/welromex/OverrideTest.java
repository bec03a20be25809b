/*
 * Tests xs:override by letting a.xsd in urn:a override b.xsd with the given children and checking
 * the printed listing and messages. Overridden components print with level 1 and untouched ones
 * with level 0. The cases cover every component kind, a no-namespace document, a loop back to
 * a.xsd, bad children and documents that cannot be overridden.
 */
package com.welromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OverrideTest extends ExampleTestBase {
    private static final String COMPONENTS = "<xs:complexType name='C'/><xs:element name='E'/>"
            + "<xs:attribute name='AT'/><xs:attributeGroup name='AG'/><xs:group name='G'><xs:sequence/></xs:group>"
            + "<xs:notation name='N' public='n'/>";
    /**
     * Body of b.xsd: T as a list type, one component of each other kind, and a restriction U.
     */
    private static final String B = "<xs:simpleType name='T'><xs:list itemType='xs:int'/></xs:simpleType>"
            + COMPONENTS + "<xs:simpleType name='U'><xs:restriction base='xs:int'/></xs:simpleType>";
    /**
     * T shows the replacement's restriction of xs:string, and U, left alone, keeps level 0 and
     * comes last.
     */
    private static final String LISTING = "namespace \"urn:a\"\n"
            + "  simpleType T level=1 derivation=1 final=0 base=string\n  complexType C level=1\n"
            + "  element E level=1\n  attribute AT level=1\n  attributeGroup AG level=1\n  group G level=1\n"
            + "  notation N level=1\n  simpleType U level=0 derivation=1 final=0 base=int\n";

    private String override(String children) throws Exception {
        schema("a.xsd", "urn:a", "<xs:override schemaLocation='b.xsd'>" + children + "</xs:override>");
        return run("a.xsd");
    }

    private static final String T = "<xs:simpleType name='T'><xs:restriction base='xs:string'/></xs:simpleType>";

    @Test
    public void overridesEveryComponentKind() throws Exception {
        schema("b.xsd", "urn:a", B);
        assertEquals(LISTING, override(T + COMPONENTS));
    }

    @Test
    public void bringsNoNamespaceDocumentIntoTargetNamespace() throws Exception {
        // b.xsd has no target namespace, yet the listing is the same as for urn:a.
        schema("b.xsd", "", B);
        assertEquals(LISTING, override(T + COMPONENTS));
    }

    @Test
    public void overridesBackWithoutLoop() throws Exception {
        // b.xsd overrides a.xsd in turn, and the listing still matches, so the cycle ends.
        schema("b.xsd", "urn:a", "<xs:override schemaLocation='a.xsd'/>" + B);
        assertEquals(LISTING, override(T + COMPONENTS));
    }

    @Test
    public void reportsUnmatchedAndRepeatedChildren() throws Exception {
        schema("b.xsd", "urn:a", B);
        // Bad children: a simple C against the complex C, a complex U against the simple U, a Q
        // that b.xsd lacks, E twice, and an xs:include.
        String out = override("<xs:simpleType name='C'><xs:restriction base='xs:string'/></xs:simpleType>"
                + "<xs:complexType name='U'/><xs:element name='Q'/><xs:element name='E'/><xs:element name='E'/>"
                + "<xs:include schemaLocation='b.xsd'/>");
        for (String message : new String[]{"The simple type C cannot override a complex type",
                "A complex type cannot override a simple type",
                "Warning at " + dir.getRoot().toURI() + "a.xsd line 2: The element declaration Q is ignored",
                "Attempting to override the same element declaration more than once",
                "Element xs:include is not allowed as a child of xs:override"}) {
            assertTrue(out, out.contains(message));
        }
    }

    @Test
    public void reportsDocumentsThatCannotBeOverridden() throws Exception {
        schema("b.xsd", "urn:b", B);
        assertTrue(override(T).contains("The targetNamespace of the overridden schema document differs"));
        // A missing document, an xs:override with no schemaLocation, then T, which is still listed
        // at level 0.
        schema("a.xsd", "urn:a", "<xs:override schemaLocation='none.xsd'/><xs:override/>" + T);
        String out = run("a.xsd");
        assertTrue(out, out.contains("Warning at " + dir.getRoot().toURI() + "a.xsd line 2: Failed to locate overridden schema document none.xsd"));
        assertTrue(out, out.contains("Element xs:override must have a @schemaLocation attribute"));
        assertTrue(out, out.endsWith("  simpleType T level=0 derivation=1 final=0 base=string\n"));
        // With the language version set to 10, the same document is refused.
        compiler.setLanguageVersion(10);
        assertTrue(run("a.xsd").contains("xs:override requires XML Schema 1.1 to be enabled"));
    }
}
