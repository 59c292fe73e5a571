/*
 * Reads a network, an evidence file and a seed, then computes either the probability of evidence
 * (-z) or per-variable posterior marginals (any other case). Answer lines beginning with z, m and
 * t go to stdout, while diagnostics and stage timings go to stderr. For P(e), the network is
 * oriented against the evidence. A single variable-free pot is reported directly; otherwise a
 * min-fill success test chooses between variable elimination and compiling to an arithmetic
 * circuit. Marginals always compile with the evidence. One Timer is restarted after each stage, so
 * each stderr label shows that stage's time.
 */
package mark.reason.apps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import mark.bridge.fm.EvDirectory;
import mark.bridge.fm.PotDirectory;
import mark.core.math.Space;
import mark.core.shell.ArgHelper;
import mark.core.shell.ArgUtil;
import mark.core.util.Timer;
import mark.inf.cnf.CnfBuilder;
import mark.inf.core.Converter;
import mark.reason.ac.Compiler;
import mark.reason.ac.CompilerAce;
import mark.reason.ac.CompilerSimplifying;
import mark.reason.ac.IecAc;
import mark.reason.be.EliminationUtil;
import mark.reason.core.CoreUtil;
import mark.reason.core.Scope;
import mark.reason.core.Var;
import mark.reason.flt.FltEliminate;
import mark.reason.flt.FltOrient;
import mark.reason.net.Pot;
import mark.reason.net.PotFactTable;
import mark.reason.struct.EoGeneratorInf;

public class BnUai08 {
  /**
   * Prints P(e) as is, as a natural log and as a base-10 log; a P(e) of 0 gives negative infinity
   * for both logs.
   */
  public static void outputAdditionalResults(Timer timer, Compiler.Output compilerOutput,
      EliminationUtil.SuccessTestOutput successTestOutput, double pe) throws Exception {
    System.err.println("P(e) = " + pe);
    System.err.println("log_e(P(e)) = " + Math.log(pe));
    System.err.println("log_10(P(e)) = " + Math.log10(pe));
    if (compilerOutput != null) {
      System.err.println(compilerOutput.info.longDesc(null));
    }
    if (successTestOutput != null) {
      System.err.println(successTestOutput);
    }
    timer.stopDisplayAndStartAgainSeconds("--> Output Results");
  }

  public static void outputPeResults(Timer timer, Compiler.Output compilerOutput,
      EliminationUtil.SuccessTestOutput successTestOutput, double pe) throws Exception {
    // The stdout answer is the base-10 log, so for example P(e) = 0.01 prints "z -2.0".
    System.out.println("z " + Math.log10(pe));
    outputAdditionalResults(timer, compilerOutput, successTestOutput, pe);
  }

  public static void pe(Converter<Var> c, List<Pot> pots, HashMap<Var, Double> evs, Random random, List<Var> all,
      Timer timer) throws Exception {
    // Constrain
    List<Pot> prunedPots = FltOrient.orient(Space.NORMAL, Space.NORMAL.addOp(), PotFactTable.INSTANCE, pots,
        Collections.EMPTY_SET, evs);
    timer.stopDisplayAndStartAgainSeconds("--> Prune");
    // Pruning may drop variables; the order and the compile cover only those left.
    c = CoreUtil.converter(prunedPots);

    // Short solution.
    if (prunedPots.size() == 1 && prunedPots.iterator().next().variables().size() == 0) {
      // When orientation leaves one pot with no variables, its single entry is P(e), so no order
      // or compilation is needed.
      outputPeResults(timer, null, null, prunedPots.iterator().next().getCp(0));
      return;
    }

    // The test tries a min-fill order with parameter 3 over all remaining variables as one group.
    // fWillSucceed picks elimination, and fEo is the order used.
    EliminationUtil.SuccessTestOutput successTestOutput = EliminationUtil.successTest(random, false, c, prunedPots, EoGeneratorInf.minfill(3),
        Collections.<Set<Var>>singletonList(c.sources()), true, Scope.SCOPE_COMPARATOR_FULL);
    timer.stopDisplayAndStartAgainSeconds("--> Construct Elimination Order");

    // The first pot of the elimination result holds P(e) in its entry 0.
    if (successTestOutput.fWillSucceed) {
      // Variable elimination along the found order.
      double pe = FltEliminate.eliminate(Space.NORMAL, Space.NORMAL.addOp(), PotFactTable.INSTANCE, prunedPots, true,
          successTestOutput.fEo, false).elem0.get(0).getCp(0);
      timer.stopDisplayAndStartAgainSeconds("--> Variable Elimination");
      // Dump results.
      outputPeResults(timer, null, successTestOutput, pe);
    } else {
      // Compile.
      CompilerSimplifying compiler = new CompilerSimplifying(new CompilerAce());
      // Every argument except System.err and true is read back from the compiler itself, so only
      // those two settings change.
      compiler.setBaseParameters(random, compiler.space(), compiler.varToElimOp(), compiler.varToValToQuery(),
          compiler.potToPosToQuery(), System.err, true, compiler.outputNeedLm(), compiler.outputNeedAc(),
          compiler.outputNeedLmFile(), compiler.outputNeedAcFile(), compiler.outputFilenamePrefix(),
          compiler.outputReduceAcSpace());

      ((CompilerAce) compiler.delegate()).setDtOverideWithBnOrder(true);

      // Both stay null if compilation throws InconsistentException, which is caught silently; a
      // null output is then reported as P(e) = 0.
      Compiler.Output output = null;
      IecAc iecAc = null;
      try {
        // Evidence has already gone into orientation, so compilation gets an empty evidence map.
        output = compiler.compile(c, prunedPots, null, Collections.EMPTY_MAP);
        iecAc = new IecAc("ac", output.lm, output.ac);
      } catch (CnfBuilder.InconsistentException ex) {
      }
      timer.stopDisplayAndStartAgainSeconds("--> C2d Compilation");

      if (output == null) {
        System.err.println("Unit resolution found inconsistency!");
        outputPeResults(timer, null, successTestOutput, 0);
        return;
      }

      // Eval.
      iecAc.assertEvidenceSop(Collections.EMPTY_MAP, false);
      timer.stopDisplayAndStartAgainSeconds("--> Evaluate AC");

      outputPeResults(timer, output, successTestOutput, iecAc.value());
    }
  }

  public static void marginals(Converter<Var> c, List<Pot> pots, HashMap<Var, Double> evs, Random random, List<Var> all,
      Timer timer) throws Exception {
    // Compile.
    CompilerSimplifying compiler = new CompilerSimplifying(new CompilerAce());
    compiler.setBaseParameters(random, compiler.space(), compiler.varToElimOp(), compiler.varToValToQuery(),
        compiler.potToPosToQuery(), System.err, true, compiler.outputNeedLm(), compiler.outputNeedAc(),
        compiler.outputNeedLmFile(), compiler.outputNeedAcFile(), compiler.outputFilenamePrefix(),
        compiler.outputReduceAcSpace());
    // Unlike the P(e) path, the unpruned pots are compiled with the evidence passed directly to
    // the compiler.
    Compiler.Output output = compiler.compile(c, pots, null, evs);
    IecAc iecAc = new IecAc("ac", output.lm, output.ac);
    timer.stopDisplayAndStartAgainSeconds("--> Compile");

    // Eval.
    iecAc.assertEvidenceSop(Collections.EMPTY_MAP, true);
    timer.stopDisplayAndStartAgainSeconds("--> Evaluate AC");

    // Output marginals.
    StringBuilder result = new StringBuilder();
    // Output is "m", the variable count, then for each variable its domain size followed by its
    // marginals; two binary variables give "m 2 2 p p 2 p p".
    result.append("m ");
    result.append(all.size());
    for (Var v : all) {
      result.append(" ");
      result.append(v.domainSize());
      double[] post = iecAc.sopPosteriors(random, v);
      for (double marginal : post) {
        result.append(" ");
        result.append(marginal);
      }
    }
    System.out.println(result);

    // Output additional results.
    outputAdditionalResults(timer, output, null, iecAc.value());
  }

  public static void main(String[] args) throws Exception {
    // Stage timings go to stderr so that stdout carries only the answer lines.
    Timer timer = new Timer(System.err);
    timer.start();
    ArgHelper argHelper = new ArgHelper(args, BnUai08.class);
    argHelper.augmentUsage("-z | -m", false);
    argHelper.augmentUsage("net", true);
    argHelper.augmentUsage("evidence", true);
    argHelper.augmentUsage("seed", true);
    boolean wantPe = argHelper.extractMatched("-z");
    boolean wantMarginals = argHelper.extractMatched("-m");
    ArgUtil.checkNumMatches(argHelper, true, "-z | -m", "", wantPe, wantMarginals);

    ArrayList<Pot> pots = PotDirectory.readFromFile(argHelper.extractFirst(true), false);
    Converter c = CoreUtil.converter(pots);
    HashMap<Var, Double> evs = EvDirectory.readFromFile(argHelper.extractFirst(true), c);
    // The third positional argument is the seed and must parse as a long.
    Random random = new Random(Long.parseLong(argHelper.extractFirst(true)));
    timer.stopDisplayAndStartAgainSeconds("--> Initialization");

    // Wall time covers only the chosen computation, not initialization, and prints in seconds, so
    // 1500 ms gives "t 1.5".
    long startMs = System.currentTimeMillis();
    if (wantPe) {
      pe(c, pots, evs, random, c.sources(), timer);
    } else {
      marginals(c, pots, evs, random, c.sources(), timer);
    }
    long endMs = System.currentTimeMillis();
    System.out.println("t " + ((double) (endMs - startMs)) / 1000.0);
  }
}
