package edu.ucla.belief.ace;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the programs' mains as a user would and reads what they print, and knows the exact
 * probabilities of the README's example network (A -> B -> C, C with three states).
 */
public class Mains {

	/** Runs the main of the class with the arguments and returns what it printed. */
	public static String run(Class<?> program, String... args) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			program.getMethod("main", String[].class).invoke(null, (Object) args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw (Exception) e.getCause();
		} finally {
			System.setOut(old);
		}
		return bytes.toString();
	}

	/** Copies the README's example network into the folder. */
	public static Path example(Path dir) throws Exception {
		return Files.copy(Path.of("example.uai"), dir.resolve("example.uai"));
	}

	public static final String A = "x0000000000", B = "x0000000001", C = "x0000000002";
	static final double[] PA = { 0.3, 0.7 };
	static final double[][] PB = { { 0.9, 0.1 }, { 0.2, 0.8 } };
	static final double[][] PC = { { 0.5, 0.3, 0.2 }, { 0.1, 0.1, 0.8 } };

	/** Pr(e), or with max the largest Pr(x, e), of the example network by enumeration. */
	public static double exact(Map<String, Integer> e, boolean max) {
		double result = 0;
		for (int a = 0; a < 2; a++)
			for (int b = 0; b < 2; b++)
				for (int c = 0; c < 3; c++) {
					if (e.getOrDefault(A, a) != a || e.getOrDefault(B, b) != b || e.getOrDefault(C, c) != c)
						continue;
					double p = PA[a] * PB[a][b] * PC[b][c];
					result = max ? Math.max(result, p) : result + p;
				}
		return result;
	}

	/** The numbers of the line "prefix = [x, y, ...]" or "prefix = x". */
	public static double[] numbers(String text, String prefix) {
		Matcher m = Pattern.compile(Pattern.quote(prefix) + " = \\[?([^\\]\\n]*)").matcher(text);
		if (!m.find())
			throw new AssertionError("No line " + prefix + " in:\n" + text);
		List<Double> values = new ArrayList<>();
		for (String s : m.group(1).split(","))
			values.add(Double.parseDouble(s.trim()));
		return values.stream().mapToDouble(Double::doubleValue).toArray();
	}
}
