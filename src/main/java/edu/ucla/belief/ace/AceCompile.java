/*
 * Parses command-line options for compiling a network file, reads the network, optional evidence
 * and zero or more settings files, then configures a CompilerAce and its c2d delegate and wraps it
 * in a CompilerSimplifying, which does the compile. The network must be read before any evidence,
 * because the Converter built from it is used to read or generate evidence. An optional watchdog
 * thread ends the process with status 1 if the run outlasts the -XtimeoutSeconds limit, and main
 * interrupts it when it finishes normally. Timing and compile statistics are gathered in an Info
 * and printed unless -quiet is given.
 */
package edu.ucla.belief.ace;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import mark.bridge.fm.EoDirectory;
import mark.bridge.fm.EvDirectory;
import mark.bridge.fm.PotDirectory;
import mark.bridge.json.CompilerSettings;
import mark.core.math.Space;
import mark.core.shell.ArgHelper;
import mark.core.shell.ArgUtil;
import mark.core.shell.CliUtil;
import mark.core.shell.Info;
import mark.core.util.Timer;
import mark.core.util.UtilMap;
import mark.inf.core.Converter;
import mark.inf.core.MapSrcToElimOpAll;
import mark.inf.core.MapSrcToElimOpMixed;
import mark.reason.ac.Compiler;
import mark.reason.ac.CompilerAce;
import mark.reason.ac.CompilerSimplifying;
import mark.reason.ac.Es;
import mark.reason.ac.EsIipp;
import mark.reason.ac.EsQm;
import mark.reason.ac.EsSangBeameKautz05;
import mark.reason.core.CoreUtil;
import mark.reason.flt.FltEncode;
import mark.reason.query.EvGenerator;
import mark.reason.struct.DtGenerator;

/**
 * Front end for Ace compilation.
 * 
 * @see CompilerAce
 */
public class AceCompile {
	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {

		// The four ways a dtree can be chosen. Exactly one is picked from the -dt* and -Xdtg flags
		// below, with USE_BN_VAR_ORDER as the fallback.
		enum DtMethod {
			CLAUSE_MINFILL, HYPERGRAPH, GENERATOR, USE_BN_VAR_ORDER
		}

		Timer timer = new Timer();
		timer.start();

		// ///////////////////////////////////////////////////////////////////////////
		// Process arguments
		// ///////////////////////////////////////////////////////////////////////////
		ArgHelper help = new ArgHelper(args, AceCompile.class);
		help.augmentUsage("-version", false);
		help.augmentUsage("-quiet", false);
		help.augmentUsage("-retainFiles", false);
		help.augmentUsage("-encodeOnly",false);
		help.augmentUsage("-noEclause",false);
		help.augmentUsage("-forceC2d | -forceTabular", false);
		help.augmentUsage("-d02 | -sbk05 | -cd05 | -cd06", false);
		help.augmentUsage("-dtBnOrder | -dtClauseMinfill | -dtHypergraph <count>", false);
		help.augmentUsage("-e <evidenceFile>", false);
		help.augmentUsage("<networkFile>", true);

		if (help.extractMatched("-version")) {
			System.out.println(CompilerAce.VERSION_STRING);
			return;
		}

		final boolean quiet = help.extractMatched("-quiet");

		// Kept as a string and parsed only when the watchdog is set up, so a non-numeric value
		// fails there with a NumberFormatException.
		String timeoutSeconds = help.extractMatchedPlusOne("-XtimeoutSeconds", false);

		Random rand = ArgUtil.extractRand(help, "-Xseed", false, null);

		boolean debug = help.extractMatched("-Xdebug");
		boolean normalize = help.extractMatched("-Xnormalize");
		String evidenceFile = help.extractMatchedPlusOne("-e", false);
		String egSpec = help.extractMatchedPlusOne("-Xeg", false);
		boolean logSpace = help.extractMatched("-Xlog");
		boolean kv = help.extractMatched("-Xkv");
		String prefix = help.extractMatchedPlusOne("-Xprefix", false);
		String outputBnOrder = help.extractMatchedPlusOne("-XoutputBnOrder", false);

		boolean forceC2d = help.extractMatched("-forceC2d");
		boolean forceTabular = help.extractMatched("-forceTabular");

		boolean sum = help.extractMatched("-Xsum");
		boolean max = help.extractMatched("-Xmax");

		// Simplification is on by default, and -XnoSimplify turns it off.
		boolean simplify = help.extractMatched("-XnoSimplify") == false;

		boolean d02 = help.extractMatched("-d02");
		boolean cd05 = help.extractMatched("-cd05");
		boolean sbk05 = help.extractMatched("-sbk05");
		boolean cd06 = help.extractMatched("-cd06");
		String esSpec = help.extractMatchedPlusOne("-Xes", false);

		String dtHypergraphCount = help.extractMatchedPlusOne("-dtHypergraph", false);
		boolean dtClauseMinfill = help.extractMatched("-dtClauseMinfill");
		boolean dtBnOrder = help.extractMatched("-dtBnOrder");
		String dtgSpec = help.extractMatchedPlusOne("-Xdtg", false);

		boolean suppressTimestamp = help.extractMatched("-XsuppressTimestamp");

		boolean inhibitSuppressAne = help.extractMatched("-XinhibitSuppressAne");

		boolean encodeOnly = help.extractMatched("-encodeOnly");

		boolean noEclause = help.extractMatched("-noEclause");
		
		boolean c2dSimplify = help.extractMatched("-Xc2dSimplify");
		
		boolean retainFiles = help.extractMatched("-retainFiles");

		// there can be zero or more settings files:
		ArrayList<String> settingsFiles = new ArrayList<String>();
		// Each pass takes one -Xsettings occurrence and its value, and the loop stops at the first
		// null. Every repeated occurrence is collected in command-line order.
		for (;;) {
			final String next = help.extractMatchedPlusOne("-Xsettings", false);
			if (next == null) {
				break;
			}
			settingsFiles.add(next);
		}

		// Taken after every option has been extracted, and verifyEmpty then checks that nothing is
		// left over.
		final String networkFile = help.extractFirst(true);
		help.verifyEmpty();

		// ///////////////////////////////////////////////////////////////////////////
		// Resolve arguments
		// ///////////////////////////////////////////////////////////////////////////

		if (encodeOnly) {
			// Encoding only requires the c2d path and implies keeping the generated files. -Xdebug
			// below also keeps the files.
			forceC2d = true;
			retainFiles = true;
		}
		
		if (debug) {
			retainFiles = true;
		}

		Thread timeoutThread = null;

		if (timeoutSeconds != null) {

			// The product is computed in long, so 90 seconds gives 90000 ms, and a limit as large
			// as 3,000,000 seconds gives 3,000,000,000 ms without int overflow.
			final long timeoutMilliseconds = Integer.parseInt(timeoutSeconds) * 1000L;

			// If the watchdog sleeps for the full limit, it prints a timeout message and exits the
			// JVM with status 1. An interrupt wakes it early, and it then ends without exiting.
			timeoutThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(timeoutMilliseconds);
						System.err.println("Ace Timeout!");
						System.exit(1);
					}
					catch (InterruptedException e) {
						System.err.println("No timeout; all is well!");
					}
				}
			});

			timeoutThread.setPriority(1 + Thread.currentThread().getPriority());
			timeoutThread.start();

			// If main ends with an exception, stop the watchdog before the usual report.
			final Thread watchdog = timeoutThread;
			Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
				watchdog.interrupt();
				t.getThreadGroup().uncaughtException(t, e);
			});
		}

		Compiler.message(debug, System.out, "Reading network...");

		// Evidence below is read or generated against this unencoded network and its converter.
		// Log-space encoding happens only afterwards.
		ArrayList network = PotDirectory.readFromFile(networkFile, normalize);
		final Converter conv = CoreUtil.converter(network);
		final Space space = logSpace ? Space.LOG_E : Space.NORMAL;

		ArgUtil.checkNumMatches(help, false, "-Xeg or -e", "", egSpec != null,
				evidenceFile != null);

		HashMap evidence;

		// The first source that is set wins: an evidence file, then one generated instance, and
		// otherwise no evidence at all.
		if (evidenceFile != null) {
			evidence = EvDirectory.readFromFile(evidenceFile, conv);
		}
		else if (egSpec != null) {
			// The generator returns a list, and the element at index 0 is used as the evidence
			// map.
			EvGenerator evGen = (EvGenerator) CliUtil.cli1(egSpec);
			evidence = (HashMap) evGen.generate(rand, space, conv, network, conv
					.sources(), 1).get(0);
		}
		else {
			evidence = null;
		}

		if (logSpace) {
			network = FltEncode.encode(space, network);
		}

		// Output files default to the network file's name as their prefix. AceEvaluate derives its
		// .lmap and .ac names from the same default.
		if (prefix == null) {
			prefix = networkFile;
		}

		// ///////////////////////////////////////////////////////////////////////////
		// Build up the parameters
		// ///////////////////////////////////////////////////////////////////////////

		CompilerAce.Force force = null;
		ArgUtil.checkNumMatches(help, false, "-forceC2d or -forceTabular", "", forceC2d, forceTabular);
		// Force is NONE unless -forceC2d, -forceTabular or -encodeOnly (which sets forceC2d) is
		// given.
		if (forceC2d) {
			force = CompilerAce.Force.C2D;
		}
		else if (forceTabular) {
			force = CompilerAce.Force.TABULAR;
		}
		else {
			force = CompilerAce.Force.NONE;
		}

		Es es= null;
		ArgUtil.checkNumMatches(help, false, "-d02 or -cd05 or -sbk05 or -cd06", "", d02, sbk05, cd05,
				cd06, esSpec != null);

		// EsQm.CD06 is used both for -cd06 and when no search option is given. -Xes builds an Es
		// from a spec string instead.
		if (d02) {
			es = EsIipp.darwiche02Es();
		}
		else if (sbk05) {
			es = EsSangBeameKautz05.INSTANCE;
		}
		else if (cd05) {
			es = EsIipp.chaviraDarwiche05Es();
		}
		else if (cd06) {
			es = EsQm.CD06;
		}
		else if (esSpec != null) {
			es = (Es) CliUtil.cli1(esSpec);
		}
		else {
			es = EsQm.CD06;
		}

		DtMethod dtMeth = null;
		int dtHC = -1;
		DtGenerator dtg = null;

		ArgUtil.checkNumMatches(help, false, "-dtHypergraph or -dtClauseMinfill or -dtBnOrder", "", dtHypergraphCount != null,
				dtClauseMinfill, dtBnOrder, dtgSpec != null);

		// dtHC stays -1 unless -dtHypergraph supplies a count, and it is only passed on in the
		// HYPERGRAPH case.
		if (dtHypergraphCount != null) {
			dtMeth = DtMethod.HYPERGRAPH;
			dtHC = Integer.parseInt(dtHypergraphCount);
		}
		else if (dtClauseMinfill) {
			dtMeth = DtMethod.CLAUSE_MINFILL;
		}
		else if (dtBnOrder) {
			dtMeth = DtMethod.USE_BN_VAR_ORDER;
		}
		else if (dtgSpec != null) {
			dtMeth = DtMethod.GENERATOR;
			dtg = (DtGenerator) CliUtil.cli1(dtgSpec);
		}
		else {
			dtMeth = DtMethod.USE_BN_VAR_ORDER;
		}

		// c2d simplification is accepted only with CLAUSE_MINFILL or HYPERGRAPH. Because the
		// fallback is USE_BN_VAR_ORDER, -Xc2dSimplify given without a dtree option is reported as
		// an error.
		if (c2dSimplify) {
			boolean good = false;
			switch(dtMeth) {
			case CLAUSE_MINFILL: good = true; break; 
			case HYPERGRAPH: good = true; break; 
			case GENERATOR: good = false; break; 
			case USE_BN_VAR_ORDER: good = false; break; 
			}
			if (good == false) {
				help.error("The dtree method " + dtMeth.toString() + " is not compatible with c2d simplification; please specify another dtree method or remove simplification.");
			}
		}
		
		ArgUtil.checkNumMatches(help,false,"-Xsum or -Xmax", "", sum, max);
		
		// ///////////////////////////////////////////////////////////////////////////

		CompilerSettings compSettings = new CompilerSettings(conv, network);

		// Command-line evidence goes in first, and the settings files are then read into the same
		// object in command-line order.
		if (evidence != null) {
			compSettings.evidence.putAll(evidence);
		}

		for (String settingsFile : settingsFiles) {
			final BufferedReader br = new BufferedReader(new FileReader(settingsFile));
			try {
				compSettings.read(br, space);
			}
			finally {
				br.close();
			}
		}

		// Unlike the c2d simplification check above, a mismatch here only prints a warning, and
		// compilation continues.
		if (compSettings.variableOrderedPartition != null) {
			boolean bad = false;
			// check to make sure the method respects VOP, which only BnOrder
			// does.
			switch (dtMeth) {
			case CLAUSE_MINFILL:
				bad = true;
				break;
			case HYPERGRAPH:
				bad = true;
				break;
			case USE_BN_VAR_ORDER:
				bad = false;
				break;
			case GENERATOR:
				bad = true;
				break;
			}
			if (bad) {
				System.err
						.println("WARNING: The dtree method you have specified ("
								+ dtMeth.toString()
								+ ") does not respect the variable ordered partition. If this is not what you intended, then specify -dtBnOrder as the dtree method.");
			}
		}

		// ///////////////////////////////////////////////////////////////////////////

		double readSeconds = timer.stopSecondsAndStartAgain();

		// ///////////////////////////////////////////////////////////////////////////

		CompilerAce ccr = new CompilerAce();

		// Without a variable ordered partition from the settings, all source variables are passed
		// as one block; for example, sources A, B and C become the single list [[A, B, C]].
		ccr.setMostAceParameters(force, ccr.eoe(),compSettings.variableOrderedPartition != null ? compSettings.variableOrderedPartition
				: Collections.singletonList(conv.sources()));

		// Two flags are passed negated: -noEclause and -XsuppressTimestamp switch their options
		// off, so the values given here are true when those flags are absent.
		ccr.compilerC2dDelegate().setMostC2dParameters(
				encodeOnly,
				retainFiles,
				es, 
				simplify, 
				c2dSimplify, 
				inhibitSuppressAne, 
				noEclause == false,
				suppressTimestamp == false,
				false,
				false);

		// USE_BN_VAR_ORDER is set on the compiler itself, while the other three methods configure
		// the c2d delegate.
		switch (dtMeth) {
		case CLAUSE_MINFILL:
			ccr.compilerC2dDelegate().setDtClauseMinfill();
			break;
		case HYPERGRAPH:
			ccr.compilerC2dDelegate().setDtHypergraphPartitioning(dtHC);
			break;
		case GENERATOR:
			ccr.compilerC2dDelegate().setDtGenerator(dtg);
			break;
		case USE_BN_VAR_ORDER:
			ccr.setDtOverideWithBnOrder(true);
			break;
		}

		// ///////////////////////////////////////////////////////////////////////////

		CompilerSimplifying simping = new CompilerSimplifying(ccr);

		// Elimination op: -Xmax gives max for all variables, and no maximize vars gives add for
		// all. Maximize vars covering every variable (size equal to conv.length()) also gives max
		// for all. Otherwise the mixed map applies add by default and max to the listed vars; for
		// example, with 10 variables and 3 maximize vars, only those 3 use max.
		simping.setBaseParameters(rand, space,
				max ? 
						new MapSrcToElimOpAll(space.maxOp()) : 
						compSettings.maximizeVars.size() == 0 ? new MapSrcToElimOpAll(space.addOp()) : 
						compSettings.maximizeVars.size() == conv.length() ?
								new MapSrcToElimOpAll(space.maxOp()) :
								new MapSrcToElimOpMixed(conv.sources(), space.addOp(), UtilMap.allSameValue(compSettings.maximizeVars, space.maxOp())), 
				compSettings.varToValToQuery, compSettings.potToPosToQuery, System.out, debug,
				false,
				false, 
				true,
				encodeOnly == false,
				prefix, 
				false);

		// Compiles the possibly log-encoded network with the evidence merged from the command line
		// and the settings files.
		Compiler.Output output = simping.compile(conv, network, null, compSettings.evidence);

		// ///////////////////////////////////////////////////////////////////////////

		Info info = new Info();
		info.add("net", "Network", networkFile);
		info.add("netReadTimeSeconds", "Network Read Time (s)", readSeconds);
		// The compiler's own statistics are nested under its simple class name.
		info.add(simping.getClass().getSimpleName(), simping.getClass().getSimpleName(), output.info);
		info.add("totalTimeSeconds", "Total Time (s)", timer.stopSeconds());

		if (debug) {
			System.out.println();
			System.out.println("--------------------");
			System.out.println();
		}

		if (!quiet) {
			System.out.println(kv ? info.shortDesc() : info.longDesc(""));
		}

		// The order is written only when -XoutputBnOrder is given and the compiler holds an order
		// object (sto) after compiling.
		if (outputBnOrder != null && ccr.sto != null) {
			EoDirectory.writeToFile(ccr.sto.fEo, outputBnOrder);
		}

		// The watchdog is created from the main thread and so is not a daemon. Without this
		// interrupt, the JVM would wait out its sleep and then exit with status 1 and a timeout
		// message, even after a successful compile.
		if (timeoutThread != null) {
			// tell it to stop prematurely
			timeoutThread.interrupt();
		}
	}
}
