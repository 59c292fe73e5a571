/*
 * Translates its own options into an argument list for BnIecTest.main and runs it, which evaluates
 * a previously compiled circuit and writes marginals. The compile kind and number space are read
 * from the .lmap file named by the prefix. They decide whether max, log-space or
 * validation-jointree arguments are added. Each evidence file and each -Xe spec becomes an -e
 * entry, and with none, a single null-evidence entry is used. Unless -Xie names evaluators, the
 * default evaluator reads the .lmap and .ac files.
 */
package edu.ucla.belief.ace;

import java.util.ArrayList;

import mark.bridge.fm.EoGeneratorFile;
import mark.bridge.fm.EvGeneratorFile;
import mark.bridge.samiam.IecMopJointree2;
import mark.bridge.samiam.IecSopJointree2;
import mark.core.math.Space;
import mark.core.shell.ArgHelper;
import mark.core.shell.ArgUtil;
import mark.core.util.Pair;
import mark.inf.core.LitMap;
import mark.inf.eo.EoeMinfillUnweighted;
import mark.inf.eo.EoeMinfillWeighted;
import mark.reason.ac.CompilerAce;
import mark.reason.ac.IecAc;
import mark.reason.ac.Util;
import mark.reason.apps.BnIecTest;
import mark.reason.query.EvGeneratorNull;
import mark.reason.query.VsAll;
import mark.reason.query.VsNull;
import mark.reason.struct.EoGeneratorInf;

/**
 * A simple evaluator. Evaluates the AC and reports marginals.
 */
public class AceEvaluate {
	public static void main(String[] args) throws Throwable {

		// ///////////////////////////////////////////////////////////////////////////
		// Process arguments
		// ///////////////////////////////////////////////////////////////////////////
		ArgHelper help = new ArgHelper(args, AceEvaluate.class);
		help.augmentUsage("-version", false);
		help.augmentUsage("-Xquiet", false);
		help.augmentUsage("<networkFile>", true);
		help.augmentUsage("<evidenceFile>*", true);

		if (help.extractMatched("-version")) {
			System.out.println(CompilerAce.VERSION_STRING);
			return;
		}

		boolean quiet = help.extractMatched("-Xquiet");
		boolean inst = help.extractMatched("-Xinst");
		boolean count = help.extractMatched("-Xcount");
		boolean debug = help.extractMatched("-Xdebug");
		boolean kv = help.extractMatched("-Xkv");
		
		boolean normalize = help.extractMatched("-Xnormalize");
		
		boolean validate = help.extractMatched("-Xvalidate");
		String validateOrder = help.extractMatchedPlusOne("-XvalidateOrder", false);
		// Both options add a jointree evaluator to run beside the circuit. They differ only in
		// where its elimination order comes from.
		ArgUtil.checkNumMatches(help,false,"-Xvalidate or -XvalidateOrder","",validate, validateOrder != null);
		
		boolean noMarginals = help.extractMatched("-Xnomarginals");
		
		// there can be zero or more evidence specs given by option
		ArrayList<String> evidenceSpecs = new ArrayList<String>();
		for (;;) {
			String next = help.extractMatchedPlusOne("-Xe", false);
			if (next == null) {
				break;
			}
			evidenceSpecs.add(next);
		}
		
		// there can be zero or more evaluators specified by option
		ArrayList<String> ieSpecs = new ArrayList<String>();
		for (;;) {
			String next = help.extractMatchedPlusOne("-Xie", false);
			if (next == null) {
				break;
			}
			ieSpecs.add(next);
		}
		
		String prefix = help.extractMatchedPlusOne("-Xprefix", false);
		
		String networkFile = help.extractFirst(true);
		// Every remaining positional argument is an evidence file, and there may be none.
		String[] evidenceFiles = help.extractAll(false);
		
		help.verifyEmpty();

		// ///////////////////////////////////////////////////////////////////////////
		// Resolve arguments
		// ///////////////////////////////////////////////////////////////////////////

		if (prefix == null) {
			// Matches AceCompile's default, so a network compiled without -Xprefix is found by
			// name; for example, model.net leads to model.net.lmap and model.net.ac.
			prefix = networkFile;
		}
		final String lmapFile = prefix + ".lmap";
		final String acFile = prefix + ".ac";
		
		// elem0 holds the compile kind and elem1 holds the number space the circuit was compiled
		// in.
		Pair storedCompInfo = LitMap.readBasicInfo(lmapFile);
		LitMap.ElimPossibilities kind = (LitMap.ElimPossibilities) storedCompInfo.elem0;
		Space space = (Space) storedCompInfo.elem1;
		
		ArrayList<String> alevyuleArgs = new ArrayList<String>();
		
		if (quiet) {
			alevyuleArgs.add("-quiet");
		}
		
		if (validate || validateOrder != null) {
			String eoSpec = null;
			// -Xvalidate infers an order from two minfill heuristics, while -XvalidateOrder reads
			// the order from the named file.
			if (validate) {
				String eoe1 = EoeMinfillWeighted.class.getName();
				String eoe2 = EoeMinfillUnweighted.class.getName();
				eoSpec = "(" + EoGeneratorInf.class.getName() + " (" + eoe1 + " 3) (" + eoe2 + " 3))";
			}
			else {
				eoSpec = "(" + EoGeneratorFile.class.getName() + " " + validateOrder + ")";
			}
			
			// The jointree class follows the compile kind: IecMopJointree2 for ALWAYS_MAX and
			// IecSopJointree2 for ALWAYS_SUM. A BOTH_SUM_AND_MAX compile cannot be validated and
			// throws.
			switch(kind) {
			case ALWAYS_MAX:
				alevyuleArgs.add("-ie");
				alevyuleArgs.add("(" + IecMopJointree2.class.getName() + " Jointree " + eoSpec + ")");
				break;
			case ALWAYS_SUM:
				alevyuleArgs.add("-ie");
				alevyuleArgs.add("(" + IecSopJointree2.class.getName() + " Jointree " + eoSpec + ")");
				break;
			case BOTH_SUM_AND_MAX:
				throw new Exception("Cannot evaluate compile kind " + kind + "!");
			}
		}
		
		// Only ALWAYS_MAX adds -mop. Likewise, only LOG_E adds a space argument below, and the
		// other values add no flag.
		switch(kind) {
		case ALWAYS_MAX:
			alevyuleArgs.add("-mop");
			break;
		}
		
		switch(space) {
		case LOG_E:
			alevyuleArgs.add("-space");
			alevyuleArgs.add("LOG_E");
			break;
		}
			
		
		if (inst) {
			alevyuleArgs.add("-inst");
		}
		if (count) {
			alevyuleArgs.add("-count");
		}

		if (kv) {
			alevyuleArgs.add("-kv");
		}
		
		alevyuleArgs.add("-m");
		alevyuleArgs.add(prefix + ".marginals");
		
		// Becomes the last component of each generated -e entry.
		final Class<?> vs = noMarginals ? VsNull.class :  VsAll.class; 
		
		// Without any evidence, one EvGeneratorNull entry is added, so only the evidence fixed at
		// compile time applies.
		if (evidenceFiles.length == 0 && evidenceSpecs.size() == 0) {
			if (kv == false) {
				System.err.println("No evidence specified; will compute only with evidence specified at compile time.");
			}
			alevyuleArgs.add("-e");
			alevyuleArgs.add("1," + EvGeneratorNull.class.getName() + "," + VsAll.class.getName() + "," + vs.getName());
		} else {
			// -Xe specs are passed through unchanged and come before the file entries. Each
			// evidence file is wrapped in an EvGeneratorFile spec of the same four-part comma form
			// as the null case.
			for (String spec : evidenceSpecs) {
				alevyuleArgs.add("-e");
				alevyuleArgs.add(spec);
			}
			for (int i = 0; i < evidenceFiles.length; i++) {
				alevyuleArgs.add("-e");
				alevyuleArgs.add("1,(" + EvGeneratorFile.class.getName() + " " + evidenceFiles[i] + ")," + VsAll.class.getName() + "," + vs.getName());
			}
		}
		
		// -Xie specs replace the default AC evaluator rather than adding to it. Any validation
		// jointree evaluator added above is kept alongside either one.
		if (ieSpecs.size() == 0) {
			alevyuleArgs.add("-ie");
			alevyuleArgs.add("(" + IecAc.class.getName() + " AC " + lmapFile + " " + acFile + ")");
		}
		else {
			for (String ieSpec : ieSpecs) {
				alevyuleArgs.add("-ie");
				alevyuleArgs.add(ieSpec);
			}
		}
		
		if (normalize) {
			alevyuleArgs.add("-normalize");
		}
		
		// The network file goes last, as the positional argument after all options.
		alevyuleArgs.add(networkFile);
		
		String[] eargs = alevyuleArgs.toArray(new String[alevyuleArgs.size()]);

		CompilerAce.message(debug, System.out, "Evaluating: " + Util.cmdToString(eargs));

		// Any failure inside BnIecTest propagates out of main, which declares Throwable.
		BnIecTest.main(eargs);
	}
}
