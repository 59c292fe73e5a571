package edu.ucla.belief.ace;

import static edu.ucla.belief.ace.Mains.A;
import static edu.ucla.belief.ace.Mains.C;
import static edu.ucla.belief.ace.Mains.exact;
import static edu.ucla.belief.ace.Mains.numbers;
import static edu.ucla.belief.ace.Mains.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** AceCompile through the CNF compiler named by ACEC2D (the build passes stubs/c2d/c2d). */
public class C2dJobsTest {

	@TempDir
	Path dir;

	@Test
	public void compileThroughTheCnfCompilerThenEvaluate() throws Exception {
		String net = Mains.example(dir).toString();
		Path ev = Files.writeString(dir.resolve("c.uai.evid"), "1 2 2\n");
		double pa0 = exact(Map.of(A, 0, C, 2), false) / exact(Map.of(C, 2), false);
		// The default encoding minimizes over determined variables; d02 smooths over all of them.
		for (String encoding : new String[] { "-cd06", "-d02" }) {
			String out = run(AceCompile.class, "-forceC2d", encoding, net);
			assertTrue(out.contains("CompilerC2d"), out);
			run(AceEvaluate.class, net, ev.toString());
			String m = Files.readString(Path.of(net + ".marginals"));
			assertEquals(exact(Map.of(C, 2), false), numbers(m, "Pr(e)")[0], 1e-12);
			assertArrayEquals(new double[] { pa0, 1 - pa0 }, numbers(m, "Pr(" + A + ",e)"), 1e-12);
		}
	}

	@Test
	public void encodeOnlyWritesTheFilesAndNeedsNoCompiler() throws Exception {
		String net = Mains.example(dir).toString();
		String c2d = System.clearProperty("ACEC2D");
		try {
			String out = run(AceCompile.class, "-encodeOnly", net);
			assertTrue(out.contains("Compile with \"c2d -reduce -in " + net + ".cnf"), out);
		} finally {
			System.setProperty("ACEC2D", c2d);
		}
		for (String ext : new String[] { ".cnf", ".pmap", ".bmap", ".lmap" })
			assertTrue(Files.exists(Path.of(net + ext)), ext);
		assertFalse(Files.exists(Path.of(net + ".ac")));
	}

	@Test
	public void refusals() throws Exception {
		String net = Mains.example(dir).toString();
		Exception e = assertThrows(Exception.class, () -> run(AceCompile.class, "-Xc2dSimplify", "-dtBnOrder", net));
		assertTrue(e.getMessage().contains("not compatible with c2d simplification"), e.getMessage());
		String c2d = System.clearProperty("ACEC2D");
		try {
			e = assertThrows(Exception.class, () -> run(AceCompile.class, "-forceC2d", net));
			assertTrue(e.getMessage().contains("\"ACEC2D\" is not defined"), e.getMessage());
		} finally {
			System.setProperty("ACEC2D", c2d);
		}
	}

	/** Simplification is on unless -XnoSimplify; the date is written unless -XsuppressTimestamp. */
	@Test
	public void noSimplifyAndSuppressTimestampDoWhatTheySay() throws Exception {
		String net = Mains.example(dir).toString();
		Path ev = Files.writeString(dir.resolve("c.uai.evid"), "1 2 2\n");
		run(AceCompile.class, "-encodeOnly", "-e", ev.toString(), net);
		String simplified = Files.readString(Path.of(net + ".cnf"));
		run(AceCompile.class, "-encodeOnly", "-e", ev.toString(), "-XnoSimplify", "-XsuppressTimestamp", net);
		String plain = Files.readString(Path.of(net + ".cnf"));
		// Unit resolution turns the observed variable's exclusive clause into unit clauses.
		assertTrue(eclauses(simplified) < eclauses(plain), simplified + plain);
		assertTrue(simplified.contains("c CNF generated on"));
		assertFalse(plain.contains("c CNF generated on"));
	}

	private static int eclauses(String cnf) {
		return Integer.parseInt(cnf.substring(cnf.indexOf("eclauses ")).split("\\s+")[1]);
	}
}
