package com.welromex;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.schema.SchemaCompiler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Writes schema documents to a folder and runs the example on them. */
public abstract class ExampleTestBase {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    protected SchemaCompiler compiler = new SchemaCompiler(new EnterpriseConfiguration());

    /** A schema document in namespace ns ("" for none), which is also the default namespace. */
    protected void schema(String name, String ns, String body) throws IOException {
        write(name, "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'"
                + (ns.isEmpty() ? "" : " targetNamespace='" + ns + "' xmlns='" + ns + "'") + ">\n" + body + "\n</xs:schema>");
    }

    protected void write(String name, String text) throws IOException {
        Files.writeString(new File(dir.getRoot(), name).toPath(), text);
    }

    /** Runs the example on the file; gives its standard output and error together. */
    protected String run(String name) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(buffer, true);
        System.setOut(capture);
        System.setErr(capture);
        try {
            Example.run(new File(dir.getRoot(), name).getPath(), compiler);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString();
    }
}
