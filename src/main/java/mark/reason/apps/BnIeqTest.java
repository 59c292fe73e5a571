/*
 * Reads a network, optionally re-encodes it into the LOG_E space, and builds evidence sets from
 * the -e generators. For each evidence set it runs every -ie inference engine and checks each
 * result against the first engine's result. Each evidence set first orients the network against
 * that evidence. Under -testNoPrune the first engine instead gets a network that is only shrunk
 * and constant-combined. Under -eosame, engines that accept an elimination order share one
 * min-fill order. Per-evidence timings fill arrays indexed by evidence set, which AddStats
 * summarises into an Info printed to stdout and, with the per-evidence results, optionally written
 * to the -m file.
 */
package mark.reason.apps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import mark.bridge.fm.PotDirectory;
import mark.core.io.Util;
import mark.core.math.DoubleArrays;
import mark.core.math.Space;
import mark.core.shell.ArgHelper;
import mark.core.shell.ArgUtil;
import mark.core.shell.CliUtil;
import mark.core.shell.Info;
import mark.core.util.Timer;
import mark.reason.core.CoreUtil;
import mark.reason.core.Var;
import mark.reason.flt.FltCombineConstants;
import mark.reason.flt.FltEncode;
import mark.reason.flt.FltOrient;
import mark.reason.flt.FltShrink;
import mark.reason.inf.Ieq;
import mark.reason.inf.IeqMop;
import mark.reason.inf.IeqMopEo;
import mark.reason.inf.IeqSop;
import mark.reason.inf.IeqSopEo;
import mark.reason.net.Network;
import mark.reason.net.Pot;
import mark.reason.net.PotFactTable;
import mark.reason.query.EvGenerator;
import mark.reason.query.Vs;
import mark.reason.struct.EoGeneratorInf;

public class BnIeqTest {
  public static void main(String[] args) throws Exception {
    ArgHelper argHelper = new ArgHelper(args, BnIeqTest.class);
    argHelper.augmentUsage(ArgUtil.randUsage("-seed"), false);
    argHelper.augmentUsage("-space <space>", false);
    argHelper.augmentUsage("-kv", false);
    argHelper.augmentUsage("-normalize", false);
    argHelper.augmentUsage("-m < file>", false);
    argHelper.augmentUsage("-mop", false);
    argHelper.augmentUsage("-eosame", false);
    argHelper.augmentUsage("(-ie <Ieq>)+", true);
    argHelper.augmentUsage("(-e <num>,<eg>,<evs>)+", true);
    argHelper.augmentUsage("-testNoPrune", false);
    argHelper.augmentUsage("<bnFile>", true);

    Random random = ArgUtil.extractRand(argHelper, "-seed", false, null);
    Space space = Space.NORMAL;
    String spaceName = argHelper.extractMatchedPlusOne("-space", false);
    if (spaceName != null) {
      // Enum.valueOf throws IllegalArgumentException unless the argument matches a Space constant
      // name exactly.
      space = Enum.valueOf(Space.class, spaceName);
    }
    boolean kv = argHelper.extractMatched("-kv");
    boolean normalize = argHelper.extractMatched("-normalize");
    String outputFilename = argHelper.extractMatchedPlusOne("-m", false);
    boolean mop = argHelper.extractMatched("-mop");
    boolean eoSame = argHelper.extractMatched("-eosame");

    List<String> ieqStrings = new ArrayList<String>();
    // Each pass consumes one -ie occurrence until none remain, so engines keep command-line order
    // and the first one becomes the baseline.
    while (true) {
      String ieqString = argHelper.extractMatchedPlusOne("-ie", false);
      if (ieqString == null) {
        break;
      }
      ieqStrings.add(ieqString);
    }

    List<Integer> evNums = new ArrayList<Integer>();
    List<EvGenerator> evGens = new ArrayList<EvGenerator>();
    List<Vs> evVsss = new ArrayList<Vs>();
    while (true) {
      String[] evOpts = argHelper.extractMatchedPlusMany("-e", false);
      if (evOpts == null) {
        break;
      }
      // The three lists grow together, so index q holds one -e group: how many evidence sets to
      // generate, the generator, and the selector of evidence variables.
      evNums.add(Integer.parseInt(evOpts[0]));
      evGens.add((EvGenerator) CliUtil.cli1(evOpts[1]));
      evVsss.add((Vs) CliUtil.cli1(evOpts[2]));
    }

    boolean testNoPrune = argHelper.extractMatched("-testNoPrune");
    // The shared order is built from the oriented network's variables, but under -testNoPrune the
    // first engine does not run on that network.
    if (testNoPrune && eoSame) {
      throw new Exception("Cannot use testNoPrune and eoSame!");
    }
    String netFilename = argHelper.extractFirst(true);
    argHelper.verifyEmpty();

    // Init.
    Timer timer = new Timer();
    timer.start();
    ArrayList<Pot> pots = PotDirectory.readFromFile(netFilename, normalize);
    Network net = new Network(pots);
    // Only LOG_E triggers re-encoding; every other space keeps the network as read, and the
    // fall-through into default just breaks.
    switch (space) {
    case LOG_E:
      net = FltEncode.INSTANCE.filter(random, space, PotFactTable.INSTANCE, net);
    default:
      break;
    }
    double netReadTimeMs = timer.stopMs();

    // Evidence
    ArrayList<HashMap<Var, Double>> evs = new ArrayList<HashMap<Var, Double>>();
    for (int q = 0; q < evNums.size(); q++) {
      int evNum = evNums.get(q);
      EvGenerator evGen = evGens.get(q);
      Vs evVss = evVsss.get(q);
      // Each group picks its evidence variables once and then generates evNum assignments over
      // them. All groups are flattened into evs, so for example counts 5 and 3 yield 8 evidence
      // sets.
      Set<Var> evVs = evVss.select(random, space, net.converter, net.pots);
      List<HashMap<Var, Double>> curEvs = evGen.generate(random, space, net.converter, net.pots, evVs, evNum);
      for (HashMap<Var, Double> curEv : curEvs) {
        evs.add(curEv);
      }
    }
    if (evs.size() == 0) {
      throw new Exception("Evidence required!");
    }

    // Names.
    String marginalNameNoSpace = mop ? "Pr(mpe, e)" : "Pr(e)";
    String marginalName = marginalNameNoSpace;
    // In LOG_E the label is wrapped, giving for example "log_e(Pr(e)) = " or "log_e(Pr(mpe, e)) =
    // ".
    switch (space) {
    case LOG_E:
      marginalName = "log_e(" + marginalName + ")";
    default:
      break;
    }
    marginalName += " = ";

    // Output
    StringBuilder sb = null;
    if (outputFilename != null) {
      sb = new StringBuilder();
    }

    // Inf objs.
    double[] ieqInitMs = new double[ieqStrings.size()];
    Ieq ieqs[] = new Ieq[ieqStrings.size()];
    for (int i = 0; i < ieqs.length; i++) {
      timer.start();
      // Engine construction time is kept per engine and reported later as its total initialization
      // time.
      ieqs[i] = (Ieq) CliUtil.cli1(ieqStrings.get(i), random);
      ieqInitMs[i] = timer.stopMs();
    }

    // Timing infos.
    double[] orientNoPruneMs = new double[evs.size()];
    double[] orientMs = new double[evs.size()];
    double[] orderMs = new double[evs.size()];
    double[][] infMs = new double[ieqs.length][evs.size()];

    // Run inference.
    for (int q = 0; q < evs.size(); q++) {
      HashMap<Var, Double> ev = evs.get(q);
      timer.start();
      // Orientation uses the max operator for MPE and the sum operator otherwise, with no query
      // variables. An empty result is treated as an error.
      Network prunedNet = new Network(FltOrient.orient(space, mop ? space.maxOp() : space.addOp(),
          PotFactTable.INSTANCE, net.pots, Collections.EMPTY_SET, ev));
      if (prunedNet.pots.isEmpty()) {
        throw new Exception("Should not happen: fix orient");
      }
      orientMs[q] = timer.stopMs();

      Network fullyPrunedNet;
      if (testNoPrune) {
        timer.start();
        // This baseline network skips orientation: the pots are only shrunk by the evidence and
        // then have their constants combined.
        fullyPrunedNet = new Network(
            FltCombineConstants.combine(space, PotFactTable.INSTANCE, FltShrink.shrink(net.pots, ev, null)));
        orientNoPruneMs[q] = timer.stopMs();
      } else {
        fullyPrunedNet = prunedNet;
        // Copying the orient time keeps the baseline-orient array filled even when no separate
        // baseline network was built.
        orientNoPruneMs[q] = orientMs[q];
      }

      List<Var> eo = null;
      if (eoSame) {
        timer.start();
        // A min-fill order with parameter 3 is built over all source variables of the oriented
        // network. Each q is visited once, so += on the zero-filled array acts as assignment.
        eo = EoGeneratorInf.minfill(3).generateSimple(random, prunedNet.converter, prunedNet.pots,
            prunedNet.converter.sources());
        orderMs[q] += timer.stopMs();
      }

      double baseline = Double.NaN;
      for (int i = 0; i < ieqs.length; i++) {
        boolean firstRound = (i == 0);
        // Collecting garbage before starting the timer keeps earlier runs' garbage from being
        // collected inside this engine's timed region.
        System.gc();
        timer.start();
        // Only the first engine can get the no-prune network; without -testNoPrune both references
        // point to the same oriented network.
        Network useNet = firstRound ? fullyPrunedNet : prunedNet;
        double marginal;
        // Dispatch depends on -mop, on whether a shared order exists, and on the engine's
        // interface. With -mop and no order-taking interface, the IeqMop cast throws if the engine
        // lacks it; the sum case casts to IeqSop the same way. The MPE value is the probability of
        // the first returned result.
        if (mop && eo != null && ieqs[i] instanceof IeqMopEo) {
          marginal = ((IeqMopEo) ieqs[i]).computeMpe(random, useNet.converter, useNet.pots, -1, null, eo).get(0)
              .prob();
        } else if (mop) {
          marginal = ((IeqMop) ieqs[i]).computeMpe(random, useNet.converter, useNet.pots, -1, null).get(0).prob();
        } else if (eo != null && ieqs[i] instanceof IeqSopEo) {
          marginal = ((IeqSopEo) ieqs[i]).computePe(random, useNet.converter, useNet.pots, eo);
        } else {
          marginal = ((IeqSop) ieqs[i]).computePe(random, useNet.converter, useNet.pots);
        }
        infMs[i][q] = timer.stopMs();

        // Display results.
        if (firstRound) {
          // The first engine's value becomes the baseline for this evidence set. Only it is
          // printed and recorded in the report, with a blank-line pair separating evidence sets
          // after the first.
          baseline = marginal;
          System.out.println(marginalName + baseline);
          if (sb != null) {
            if (q > 0) {
              sb.append(Util.NEWLINE);
              sb.append(Util.NEWLINE);
            }
            sb.append("=============================================");
            sb.append(Util.NEWLINE);
            sb.append(Util.NEWLINE);
            sb.append("Evidence: " + CoreUtil.varNameToValName(ev));
            sb.append(Util.NEWLINE);
            sb.append(Util.NEWLINE);
            sb.append(marginalName + CoreUtil.PROB_FORMAT.format(baseline));
          }
        }

        // Compare against the baseline (first) inference engine.
        if (!firstRound && !mark.core.math.Util.close(baseline, marginal)) {
          // A disagreement is judged by the library's close test and is only printed; the run
          // continues with the next engine.
          System.out.println("Baseline " + ieqs[0].ieqName() + " and " + ieqs[i].ieqName() + " disagree:");
          System.out.println("  Evidence is : " + ev);
          System.out.println("  Baseline says " + marginalName + baseline);
          System.out.println("  Comparison says " + marginalName + marginal);
        }
      }
    }

    // Stats.
    Info info = new Info();
    info.add("net", "Network", netFilename);
    info.add("netReadTimeMs", "Network Read Time (ms)", netReadTimeMs);
    info.add("numEvidenceSets", "Number of Evidence Sets", evs.size());
    AddStats("Orient", "Orient", orientMs, info);
    if (testNoPrune) {
      AddStats("BaselineOrient", "Baseline Orient", orientNoPruneMs, info);
    }
    if (eoSame) {
      AddStats("Order", "Order", orderMs, info);
    }
    // Each engine's stats nest under its name plus its index, so two engines of the same kind, for
    // example at positions 0 and 2, stay separate.
    for (int i = 0; i < ieqs.length; i++) {
      Info curInfo = ieqs[i].ieqDescription();
      curInfo.add("totalInitMs", "Total Initialization Time (ms)", ieqInitMs[i]);
      AddStats("Inf", "Inference", infMs[i], curInfo);
      info.add(ieqs[i].ieqName() + "_" + i, ieqs[i].ieqName() + "_" + i, curInfo);
    }
    // -kv selects the short key-value form and adds a trailing newline; otherwise the long
    // description is used.
    String infoStr = kv ? info.shortDesc() : info.longDesc("");
    if (kv) {
      infoStr += Util.NEWLINE;
    }
    System.out.print(infoStr);
    if (outputFilename != null) {
      // The file gets the stats first, then the per-evidence baselines collected in sb.
      Util.stringToFile(infoStr + Util.NEWLINE + Util.NEWLINE + sb, outputFilename);
    }
  }

  /**
   * Sorts the caller's array in place, because medianOfSorted needs sorted input; afterwards its
   * indices no longer match evidence sets. Keys combine the abbreviation with the statistic, so
   * "Orient" yields "totalOrientMs" labelled "Total Orient Time (ms)".
   */
  public static void AddStats(String abbrev, String fullName, double[] stats, Info info) throws Exception {
    Arrays.sort(stats);
    info.add("total" + abbrev + "Ms", "Total " + fullName + " Time (ms)", DoubleArrays.sum(stats));
    info.add("min" + abbrev + "Ms", "Minimum " + fullName + " Time (ms)", DoubleArrays.min(stats));
    info.add("max" + abbrev + "Ms", "Maximum " + fullName + " Time (ms)", DoubleArrays.max(stats));
    info.add("median" + abbrev + "Ms", "Median " + fullName + " Time (ms)", DoubleArrays.medianOfSorted(stats));
    info.add("mean" + abbrev + "Ms", "Mean " + fullName + " Time (ms)", DoubleArrays.mean(stats));
    info.add("standardDeviation" + abbrev + "Ms", "Standard Deviation " + fullName + " Time (ms)",
        DoubleArrays.standardDeviation(stats));
  }
}
