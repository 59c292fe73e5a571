/*
 * Wraps a compiled arithmetic circuit and its literal map as an inference engine that serves both
 * the sop and mop interfaces. create reads the circuit from a file in the literal map's space, and
 * the constructor rejects a circuit whose space differs. Evidence, given either as an Evidence
 * object or as a map from variable to state, is pushed into the circuit. Values, per-variable and
 * per-table partials, marginals and posteriors, instantiations and counts are then read back
 * through indicator and parameter literals. The Random arguments are never used.
 */
package mark.reason.ac;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;
import java.util.Random;

import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.core.shell.Info;
import mark.inf.ac.Ac;
import mark.inf.ac.AcReaderC2d;
import mark.inf.core.Evidence;
import mark.inf.core.EvidenceSource;
import mark.inf.core.LitMap;
import mark.reason.bn.BnUtil;
import mark.reason.core.CoreUtil;
import mark.reason.core.Var;
import mark.reason.inf.IecMop;
import mark.reason.inf.IecSop;
import mark.reason.net.Pot;

public class IecAc implements IecSop, IecMop, CliObject {
  /**
   * Expects consistentRefs[1] to be the table list, plus three strings: name, literal map file and
   * circuit file path. The circuit is read in the literal map's space.
   */
  public static Object create(Object[] consistentRefs, Object[] aArgs) throws Exception {
    // Requires two consistent references and three string arguments.
    CliUtil.CheckParameters(2, consistentRefs, 3, aArgs);
    @SuppressWarnings("unchecked") java.util.List<Pot> cpt = (java.util.List<Pot>) consistentRefs[1];
    final String name = (String) aArgs[0];
    final String litMapPath = (String) aArgs[1];
    final String acPath = (String) aArgs[2];
    final LitMap<Var,Pot> litMap = BnUtil.constructLitMap(CoreUtil.converter(cpt), cpt, litMapPath);
    final EvidenceSource<Var,Pot> evidence = new EvidenceSource<Var,Pot>(litMap);
    evidence.setIndicatorsAndParametersToNaN();
    // The circuit is read with litMap.SPACE, so the constructor's space check passes for circuits
    // built this way.
    final Ac ac = AcReaderC2d.INSTANCE.read(new BufferedReader(new FileReader(acPath)), litMap, litMap.SPACE, true);
    return new IecAc(name, litMap, ac);
  }

  public IecAc(final String aName, final LitMap<Var,Pot> aLitMap, final Ac aAc) throws Exception {
    // Spaces are compared by identity, not by name.
    if (aLitMap.SPACE != aAc.space()) {
      throw new Exception(
          "Literal map is in " + aLitMap.SPACE.name() +
          " space; AC is in " + aAc.space().name() +
          " space!");
    }
    fName = aName;
    fLitMap = aLitMap;
    fAc = aAc;
  }

  /**
   * @see IecSop#sopAssertEvidence(java.util.Random,java.util.Map,boolean)
   */
  public void assertEvidenceSop(Evidence aEvidence, final boolean aInvalidateOnly) throws Exception {
    // The sop form always passes false for the all-solutions and random-error-break flags.
    fAc.assertEvidence(aEvidence, aInvalidateOnly, false, false);
  }

  /**
   * @see IecMop#mopAssertEvidence(java.util.Random,java.util.Map,boolean,boolean,boolean)
   */
  public void assertEvidenceMop(Evidence aEvidence, final boolean aInvalidateOnly, final boolean aAllSolutions, final boolean aRandomErrorBreak) throws Exception {
    fAc.assertEvidence(aEvidence, aInvalidateOnly, aAllSolutions, aRandomErrorBreak);
  }

  public void assertEvidenceSop(java.util.Map<Var,Double> aVarToInstantiationValueMap, final boolean aInvalidateOnly) throws Exception {
    EvidenceSource<Var,Pot> evidence = new EvidenceSource<Var,Pot>(fLitMap);
    for (Iterator<Var> it = aVarToInstantiationValueMap.keySet().iterator(); it.hasNext();) {
      final Var v = it.next();
      // Each map value is truncated to a state index by intValue; for example, 1.0 selects state
      // 1.
      final int inst = aVarToInstantiationValueMap.get(v).intValue();
      evidence.varCommit(v, inst);
    }
    // Fresh evidence is built on every call, so only the variables in the map are committed.
    fAc.assertEvidence(evidence, aInvalidateOnly, false, false);
  }

  public void assertEvidenceMop(java.util.Map<Var,Double> aVarToInstantiationValueMap, final boolean aInvalidateOnly, final boolean aAllSolutions, final boolean aRandomErrorBreak) throws Exception {
    EvidenceSource<Var,Pot> evidence = new EvidenceSource<Var,Pot>(fLitMap);
    for (Iterator<Var> it = aVarToInstantiationValueMap.keySet().iterator(); it.hasNext();) {
      final Var v = it.next();
      final int inst = aVarToInstantiationValueMap.get(v).intValue();
      evidence.varCommit(v, inst);
    }
    // Same as the sop map form, except that the two mop flags are passed through.
    fAc.assertEvidence(evidence, aInvalidateOnly, aAllSolutions, aRandomErrorBreak);
  }

  /**
   * @see IecSop#sopAssertEvidence(java.util.Random,java.util.Map,boolean)
   */
  public void sopAssertEvidence(Random aRandom, java.util.Map<Var,Double> aVarToInstantiationValueMap, final boolean aInvalidateOnly) throws Exception {
    // Random is ignored; this delegates to the map-based sop form.
    assertEvidenceSop(aVarToInstantiationValueMap, aInvalidateOnly);
  }

  /**
   * @see IecMop#mopAssertEvidence(java.util.Random,java.util.Map,boolean,boolean,boolean)
   */
  public void mopAssertEvidence(Random aRandom, java.util.Map<Var,Double> aVarToInstantiationValueMap, final boolean aInvalidateOnly, final boolean aAllSolutions, final boolean aRandomErrorBreak) throws Exception {
    // Random is ignored; this delegates to the map-based mop form.
    assertEvidenceMop(aVarToInstantiationValueMap, aInvalidateOnly, aAllSolutions, aRandomErrorBreak);
  }

  /**
   * @see IecSop#sopValue(java.util.Random)
   */
  public double value() throws Exception {
    return fAc.value();
  }

  /**
   * @see IecSop#sopValue(java.util.Random)
   */
  public double sopValue(Random aRandom) throws Exception {
    // Sop and mop share one circuit value; aRandom is unused.
    return value();
  }

  /**
   * @see IecMop#mopValue(java.util.Random)
   */
  public double mopValue(Random aRandom) throws Exception {
    return value();
  }

  public double[] varPartials(Var aVar) throws Exception {
    // Rejects variables outside the literal map before any circuit query.
    if (!fLitMap.srcVars().contains(aVar)) { throw new Exception("Network variable " + aVar.name() + " is unknown!"); }
    final double[] val = new double[aVar.domainSize()];
    for (int i = 0; i < val.length; i++) {
      final int ind = fLitMap.indicator(aVar, i);
      
      // A state with no indicator literal (index 0) reads NaN instead of a circuit value; the same
      // rule holds in the two methods below.
      val[i] = (ind != 0 ? fAc.literalPartial(ind) : Double.NaN);
    }
    return val;
  }

  public double[] varMarginals(Var aVar) throws Exception {
    if (!fLitMap.srcVars().contains(aVar)) { throw new Exception("Network variable " + aVar.name() + " is unknown!"); }
    final double[] val = new double[aVar.domainSize()];
    for (int i = 0; i < val.length; i++) {
      final int ind = fLitMap.indicator(aVar, i);
      
      val[i] = (ind != 0 ? fAc.literalMarginal(ind) : Double.NaN);
    }
    return val;
  }

  public double[] varPosteriors(Var aVar) throws Exception {
    if (!fLitMap.srcVars().contains(aVar)) { throw new Exception("Network variable " + aVar.name() + " is unknown!"); }
    final double[] val = new double[aVar.domainSize()];
    for (int i = 0; i < val.length; i++) {
      final int ind = fLitMap.indicator(aVar, i);
      
      val[i] = (ind != 0 ? fAc.literalPosterior(ind) : Double.NaN);
    }
    return val;
  }

  public double[] sopPartials(Random aRandom, Var aVar) throws Exception {
    return varPartials(aVar);
  }

  public double[] sopMarginals(Random aRandom, Var aVar) throws Exception {
    return varMarginals(aVar);
  }

  public double[] sopPosteriors(Random aRandom, Var aVar) throws Exception {
    return varPosteriors(aVar);
  }

  public double[] mopPartials(Random aRandom, Var aVar) throws Exception {
    return varPartials(aVar);
  }

  public double[] mopMarginals(Random aRandom, Var aVar) throws Exception {
    return varMarginals(aVar);
  }

  public double[] mopPosteriors(Random aRandom, Var aVar) throws Exception {
    return varPosteriors(aVar);
  }

  public double[] potPartials(Pot aPot) throws Exception {
    if (!fLitMap.srcPots().contains(aPot)) { throw new Exception("Network table is unknown!"); }
    // There is one entry per table position, read through that position's parameter literal.
    final double[] val = new double[aPot.numPositions()];
    for (int i = 0; i < val.length; i++) {
      final int ind = fLitMap.parameter(aPot, i);
      
      // Positions without a parameter literal read NaN; the marginal and posterior versions below
      // follow the same rule.
      val[i] = (ind != 0 ? fAc.literalPartial(ind) : Double.NaN);
    }
    return val;
  }

  public double[] potMarginals(Pot aPot) throws Exception {
    if (!fLitMap.srcPots().contains(aPot)) { throw new Exception("Network table is unknown!"); }
    final double[] val = new double[aPot.numPositions()];
    for (int i = 0; i < val.length; i++) {
      final int ind = fLitMap.parameter(aPot, i);
      
      val[i] = (ind != 0 ? fAc.literalMarginal(ind) : Double.NaN);
    }
    return val;
  }

  public double[] potPosteriors(Pot aPot) throws Exception {
    if (!fLitMap.srcPots().contains(aPot)) { throw new Exception("Network table is unknown!"); }
    final double[] val = new double[aPot.numPositions()];
    for (int i = 0; i < val.length; i++) {
      final int ind = fLitMap.parameter(aPot, i);
      
      val[i] = (ind != 0 ? fAc.literalPosterior(ind) : Double.NaN);
    }
    return val;
  }

  public void instantiation(java.util.Map<Var,Double> aVarToInstantiationValueMap) throws Exception {
    for (Iterator<Var> it = fLitMap.srcVars().iterator(); it.hasNext();) {
      final Var v = it.next();
      // Fills the caller's map with every source variable's state, stored as a Double.
      aVarToInstantiationValueMap.put(v, new Double(instantiation(v)));
    }
  }

  public int instantiation(Var aVar) throws Exception {
  	// Returns the index of the first indicator the circuit reports as set, which is that
  	// variable's state.
  	final int[] inds = fLitMap.inds(aVar);
  	for (int i = 0; i < inds.length; i++) {
  		final int ind = inds[i];
  		
  		if (fAc.instantiation(ind)) {
  			return i;
  		}
  	}
  	// Reached only when none of the variable's indicators is set.
  	throw new Exception("Internal error");
  }

  public void mopInstantiation(Random aRandom, java.util.Map<Var,Double> aVarToInstantiationValueMap) throws Exception {
    instantiation(aVarToInstantiationValueMap);
  }

  public long count() throws Exception {
    return fAc.count();
  }

  public long mopCount(Random aRandom) throws Exception {
    return count();
  }

  public Ac ac() { return fAc; }

  public LitMap<Var,Pot> litMap() { return fLitMap; }

  public String iecName() { return fName; }

  /**
   * Reports only the circuit's node and edge counts.
   */
  public Info iecDescription() throws Exception {
    final Info desc = new Info();
    final int nodes = fAc.numNodes();
    final int edges = fAc.numEdges();
    desc.add("nodes", "Nodes", nodes);
    desc.add("edges", "Edges", edges);
    return desc;
  }

  /**
   * Always claims support for log space, whatever space the circuit was read in.
   */
  public boolean supportsLogSpace() { return true; }

  private String fName;
  private Ac fAc;
  private LitMap<Var,Pot> fLitMap;
}
