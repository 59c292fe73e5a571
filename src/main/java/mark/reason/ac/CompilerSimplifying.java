/*
 * Wraps another compiler: derives extra positive and negative evidence from table potentials,
 * shrinks the potentials with the positive evidence, and compiles the shrunk list with the
 * delegate using this compiler's base parameters. During the delegate call, the query map field is
 * replaced by one keyed on the shrunk potentials, and it is restored in a finally block.
 * Afterwards, the delegate's literal map is translated back to the original variables and
 * potentials through the preToOrig mapping, and may be written to a .lmap file.
 */
package mark.reason.ac;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mark.core.shell.Info;
import mark.core.util.Timer;
import mark.inf.core.Converter;
import mark.inf.core.LitMap;
import mark.inf.core.MapPreToOrig;
import mark.inf.core.MapSrcToPosToQuery;
import mark.reason.core.Var;
import mark.reason.flt.FltShrinkWithIndicators;
import mark.reason.net.MapPotToInfo;
import mark.reason.net.Network;
import mark.reason.net.Pot;
import mark.reason.net.PotFactTable;

/** compiler that simplifies the network with yes/no evidence before compiling with a delegate. */
public class CompilerSimplifying extends Compiler {

   /**
    * Its base parameters are overwritten from this compiler on every compile call.
    */
   private Compiler fDelegate;

   /** returns the compiler to which actual compilation is delegated. */
   public Compiler delegate() {
      return fDelegate;
   }

   /** Constructs with the given delegate. */
   public CompilerSimplifying(Compiler delegate) {
      fDelegate = delegate;
   }

   /** {@inheritDoc} */
   @Override
   public Output compile(Converter<Var> hConverter, List<Pot> pre) throws Exception {
      // Compiles with no user evidence; the null maps become empty maps below.
      return compile(hConverter, pre, null, null);
   }

   /**
    * Requires every potential to be a TABLE. The user maps are copied into new HashMaps, so keys
    * added by augmentEvidence stay out of the caller's maps, while the Set values inside are the
    * same objects.
    */
   public Output compile(
      Converter<Var> converter,
      List<Pot> pre,
      Map<Var, Set<Double>> negativeEvidenceFromUser,
      Map<Var, Double> positiveEvidenceFromUser) throws Exception {
      Timer compilerSimplifyingTimer = new Timer();
      compilerSimplifyingTimer.start();
      message("Initializing CompilerSimplifying...");
      Info info = new Info();
      // precondition
      Pot.CheckAllType(pre, Pot.Type.TABLE);
      // augment evidence
      HashMap<Var, Double> positiveEvidence
         = positiveEvidenceFromUser == null ? new HashMap<Var, Double>() : new HashMap<Var, Double>(positiveEvidenceFromUser);
      HashMap<Var, Set<Double>> negativeEvidence
         = negativeEvidenceFromUser == null ? new HashMap<Var, Set<Double>>() : new HashMap<Var, Set<Double>>(negativeEvidenceFromUser);
      Util.augmentEvidence(fSpace, pre, positiveEvidence, negativeEvidence);
      info.add("numPositiveEvidenceLearned", "Positive Evidence Learned", positiveEvidence.size());
      // The negative count sums the sizes of the value sets, so {A:{0,1}, B:{2}} counts 3.
      int statNegativeEvidenceLearned = 0;
      for (Set<Double> set : negativeEvidence.values()) {
         statNegativeEvidenceLearned += set.size();
      }
      info.add("numNegativeEvidenceLearned", "Negative Evidence Learned", statNegativeEvidenceLearned);
      // do shrinking of potentials with evidence
      MapPreToOrig<Pot> preToOrig = new MapPreToOrig<Pot>();
      // Only positive evidence is used for shrinking, and preToOrig records how each shrunk
      // potential relates to the original ones.
      ArrayList<Pot> post = FltShrinkWithIndicators.shrinkWithIndicators(
         fSpace, PotFactTable.INSTANCE, new Network(converter, pre),
         positiveEvidence, preToOrig
      );
      // The query map is swapped for one keyed by the shrunk potentials so the delegate receives
      // it through potToPosToQuery(). The original is restored when this method finishes.
      MapSrcToPosToQuery srcToPosToQueryOrig = fPotToPosToQuery;
      fPotToPosToQuery = fPotToPosToQuery.prePosToNeedsParm(post, preToOrig, MapPotToInfo.INSTANCE);
      try {
         info.add("compilerSimplifyingInitSeconds", "CompilerSimplifying Initialization Time (s)", compilerSimplifyingTimer.stopSeconds());
         // run the delegate compiler
         fDelegate.setBaseParameters(
            random(), space(),
            varToElimOp(), varToValToQuery(), potToPosToQuery(),
            outputStream(), outputVerbose(),
            outputNeedLm() || outputNeedLmFile(), outputNeedAc(),
            outputNeedLmFile(), outputNeedAcFile(),
            outputFilenamePrefix(),
            outputReduceAcSpace()
         );
         // The delegate is asked for a literal map whenever either a map or a map file is wanted,
         // because the map is rebuilt here from its result.
         Output hOutputOfDelegate = fDelegate.compile(converter, post);
         info.add(fDelegate.getClass().getSimpleName(), fDelegate.getClass().getSimpleName(), hOutputOfDelegate.info);
         // The timer was stopped at the initialization entry, so restarting it here keeps the
         // delegate's time out of the write time.
         compilerSimplifyingTimer.start();
         // construct literal map
         message("Writing literal map...");
         LitMap<Var, Pot> litMap = null;
         if (fOutputNeedLm || fOutputNeedLmFile) {
            // The new map is keyed on the original sources and potentials; loadLitsFromPre then
            // carries the delegate's literals over through preToOrig.
            LitMap<Var, Pot> litMapTmp = new LitMap<Var, Pot>(fSpace);
            for (Var potSrc : converter.sources()) {
               litMapTmp.addSrcVar(potSrc, potSrc.name(), potSrc.domainSize());
            }
            for (Pot pot : pre) {
               litMapTmp.addSrcTab(pot, pot.name(), pot.numPositions());
            }
            litMapTmp.loadLitsFromPre(hOutputOfDelegate.lm, null, preToOrig);
            // write the literal map
            if (fOutputNeedLmFile) {
               Util.writeLiteralMap(litMapTmp, fOutputFilenamePrefix + ".lmap");
            }
            if (fOutputNeedLm) {
               litMap = litMapTmp;
            }
         }
         info.add("writeLmSeconds", "Literal Map Write Time (s)", compilerSimplifyingTimer.stopSeconds());
         // return output info
         return new Output(
            litMap, hOutputOfDelegate.ac, info
         );
      } finally {
         // Restores the caller's query map even when the delegate fails.
         fPotToPosToQuery = srcToPosToQueryOrig;
      }
   }

}
