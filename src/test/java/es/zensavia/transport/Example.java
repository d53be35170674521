/*
 * Builds one configuration and one parsed XML document, then hands them to the package's
 * validators and helpers in turn. Each call goes through run, which prints the returned value or
 * the throwable that ended it, so one failing call never keeps the later ones from running.
 */
package es.zensavia.transport;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.Callable;

import org.w3c.dom.Document;

import es.zensavia.transport.g.c;
import es.zensavia.transport.g.f;
import es.zensavia.transport.g.k;
import es.zensavia.transport.util.h$1;

/**
 * Uses the library as a caller does; prints each result, or the exception that stopped it.
 */
public final class Example {

    public static void main(final String[] args) throws Exception {
        // Two mail entries, one without a facility, and two payment entries, neither with a
        // sub-recipient id, so the optional fields are passed as null.
        final k config = new k(
                Set.of(new c("ops@example.org", "2026-12-16", null), new c("billing@example.org", "2026-12-17", "1234567890")),
                Set.of(new f("01", "BR", "SB", "A", "12.50", null, "1"), new f("02", "BR", "SB", "B", "7.25", null, "2")));
        final byte[] xml = "<root xmlns=\"urn:example\"><value>1</value></root>".getBytes(StandardCharsets.UTF_8);
        // The builder is namespace-aware, so the root element is read in the urn:example namespace
        // rather than in none.
        final Document doc = h$1.a().parse(new ByteArrayInputStream(xml));

        run("ConfigValidator.a(config)", () -> { new ConfigValidator().a(config); return "valid"; });
        run("c.a(config)", () -> { new es.zensavia.transport.c().a(config); return "valid"; });
        run("SchemaChecker.validate(doc)", () -> { new SchemaChecker().validate(doc); return "valid"; });
        run("p.a(doc, false)", () -> { p.a(doc, false); return "valid"; });
        run("ConfigValidator.a(\"12345678903\")", () -> new ConfigValidator().a("12345678903"));
        run("p.c(\"12.50\")", () -> p.c("12.50"));
        run("SchemaChecker.loadResources()", () -> SchemaChecker.loadResources());
    }

    private static void run(final String call, final Callable<Object> job) {
        try {
            System.out.println(call + " -> " + job.call());
        } catch (Throwable t) {
            System.out.println(call + " stopped: " + t);
        }
    }
}
