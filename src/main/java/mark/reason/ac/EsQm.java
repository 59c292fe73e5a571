/*
 * Encodes one table into CNF clauses by grouping its non-query rows by value. encodePotential
 * first asserts one clause per query-parameter row, tied to a fresh parameter literal. It then
 * collects the remaining rows per distinct value in two local maps, one of raw positions and one
 * of don't-care positions. Zero-valued rows become clauses without a value literal. Each other
 * value, in ascending order, gets a constant literal and one clause per implicate, optionally
 * reduced by Qm. The three shared instances differ only in whether Qm runs, whether zero minterms
 * join each value's Qm input, and whether minimization mode is on.
 */
package mark.reason.ac;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.core.util.Singleton;
import mark.inf.cnf.CnfBuilder;
import mark.inf.core.Instantiation;
import mark.inf.core.IteratorSingle;
import mark.inf.mv.Qm;
import mark.reason.core.Var;
import mark.reason.net.Pot;

public class EsQm extends Es implements CliObject, Singleton {
  /**
   * Runs Qm, keeps zero minterms out of each value's Qm input, and minimizes.
   */
  public static final EsQm CD06 = new EsQm(true, false, true);
  /**
   * Skips Qm, so each don't-care position becomes its own clause unchanged.
   */
  public static final EsQm NO_RESOLVE = new EsQm(false, false, true);
  /**
   * Adds the zero rows to every value's Qm input and strips them from the result afterwards.
   */
  public static final EsQm INCLUDE_ZERO_MINTERMS = new EsQm(true, true, true);

  /**
   * Private, so the three constants above are the only instances.
   */
  private EsQm(boolean aInvokeQm, boolean aIncludeZeroMinterms, boolean aMinimize) {
    super();

    fInvokeQm = aInvokeQm;
    fIncludeZeroMinterms = aIncludeZeroMinterms;
    fMinimize = aMinimize;
  }

  public Space.BinaryOp constantAndParameterElimOp() throws Exception {
    return Space.Invalid.INSTANCE;
  }

  /**
   * The two flags are complements: minimization on means binary optimization off, and the reverse.
   */
  public boolean useMinimizationAndBranchOnOnlyIndicators() { return fMinimize; }

  public boolean useBinaryOptimization() { return !fMinimize; }

  protected void encodePotential(Space SPACE, Pot aPot, CnfBuilder<Var,Pot> aCnfb, boolean hasZeroMax, Space.BinaryOp aAeoOp, Compiler aCompiler) throws Exception {
    // pos2Query[i] marks table position i as a query parameter; its length is the table's position
    // count.
    boolean[] pos2Query = aCompiler.potToPosToQuery().posToQueryMap(aPot, aPot.numPositions());
    final int queryParamCount = mark.core.util.Util.numValues(true, pos2Query);
    // Without minimization any query parameter is rejected, so the loop below asserts clauses only
    // in minimize mode.
    if (!fMinimize && queryParamCount != 0) { throw new Exception("Encoding " + this + " cannot handle query parameters!"); }
    for (int i = 0; i < pos2Query.length; i++) {
      if (pos2Query[i]) {
        final int paramLit = aCnfb.litMap().createParameterVariable(aPot.getCp(i), aAeoOp, aPot, i);
        final int[] inst = aPot.intArrayInstantiation(i);
        // The clause combines the inverse literals of row i's instantiation with paramLit, linking
        // that row to its own parameter.
        aCnfb.assertClause(aPot, aCnfb.litMap().instantiationToInverseLits(aPot.variables(), inst, inst.length, paramLit));
      }
    }
    
    final int[] card = aPot.cardinalities();
    // dcCard is the don't-care cardinality array; dcPos below is the same row's index in that
    // space, which Qm works on.
    final int[] dcCard = Qm.dcCardinalityArray(card);
    final HashMap<Double,HashSet<Integer>> valueToPositiveSet = new HashMap<Double,HashSet<Integer>>();
    final HashMap<Double,HashSet<Integer>> valueToDcPositiveSet = new HashMap<Double,HashSet<Integer>>();
    final IteratorSingle si = aPot.si(null);
    // si visits each compatible row once, and si.k holds that row's instantiation for computing
    // dcPos.
    for (int i = 0, rend = si.numCompatibleInstantiations(); i < rend; i++) {
      final int pos = si.next();
      final int dcPos = Instantiation.firstCompatiblePosition(dcCard, si.k);
      
      // Query parameters were already encoded above.
      if (pos2Query[pos]) { continue; }
      
      // Values are grouped by exact double equality, so values differing only in their last bit
      // form separate groups.
      double potentialValue = aPot.getCp(pos);
      HashSet<Integer> srcPositiveSet = valueToPositiveSet.get(potentialValue);
      if (srcPositiveSet == null) { valueToPositiveSet.put(potentialValue, srcPositiveSet = new HashSet<Integer>()); }
      srcPositiveSet.add(pos);
      
      HashSet<Integer> dstPositiveSet = valueToDcPositiveSet.get(potentialValue);
      if (dstPositiveSet == null) { valueToDcPositiveSet.put(potentialValue, dstPositiveSet = new HashSet<Integer>()); }
      dstPositiveSet.add(dcPos);
    }
    
    // The table is already encoded in SPACE, so its zero and one are the space's encoded values.
    final double zero = SPACE.encodeOp().zero(), one = SPACE.encodeOp().one();
    // For now, assuming that valueToDcPositiveSet is a "local" map, not the HashMap "view" of the Pot!
    if (queryParamCount == 0 && valueToDcPositiveSet.size() == 2 && valueToDcPositiveSet.containsKey(zero) && valueToDcPositiveSet.containsKey(one)) {
      // With only the encoded zero and one present and no query parameters, the one group is
      // dropped, leaving only the zero-row clauses.
      valueToDcPositiveSet.remove(one);
      valueToPositiveSet.remove(one);
    }
    
    final HashSet<Integer> zeroSet = valueToDcPositiveSet.get(zero);
    Set<Integer> zeroImplicates = null;
    // Zero rows become plain blocking clauses with no value literal, asserted before all others.
    // Removing the zero key keeps the value loop below from seeing them again.
    if (zeroSet != null) {
      valueToDcPositiveSet.remove(zero);
      valueToPositiveSet.remove(zero);
      // Without Qm, the set is copied so each zero don't-care position yields one clause.
      zeroImplicates = (fInvokeQm ? Qm.qm(card, dcCard, zeroSet) : new HashSet<Integer>(zeroSet));
      ArrayList<Integer> arrayListZeroImplicates = new ArrayList<Integer>(zeroImplicates);
      // HashSet order is unspecified, so sorting keeps the clause order the same from run to run.
      Collections.sort(arrayListZeroImplicates);
      final Iterator<Integer> implicateIt = arrayListZeroImplicates.iterator();
      while (implicateIt.hasNext()) {
        final int implicate = implicateIt.next();
        final int[] implicateInst = Qm.dcPosToEvidence(dcCard, implicate);
        final int[] implicateLits = aCnfb.litMap().instantiationToInverseLits(aPot.variables(), implicateInst, implicateInst.length, 0);
        aCnfb.assertClause(aPot, implicateLits);
      }
    } // if zeroSet != null

    // Values are visited in ascending order; for example, with values 0.2 and 0.7, 0.2's clauses
    // are asserted first.
    final ArrayList<Double> sortedPotentialValues = new ArrayList<Double>(valueToDcPositiveSet.keySet());
    Collections.sort(sortedPotentialValues);
    
    for (double potentialValue: sortedPotentialValues) {
      final HashSet<Integer> dcPositiveSet = valueToDcPositiveSet.get(potentialValue);
      
      if (fIncludeZeroMinterms && zeroSet != null) {
        // This mutates the set held in the local map, which is only read once per value.
        dcPositiveSet.addAll(zeroSet); // Choose a "bigger" Qm problem!
      }
      final Set<Integer> dcImplicates = (fInvokeQm ? Qm.qm(card, dcCard, dcPositiveSet) : new HashSet<Integer>(dcPositiveSet));
      if (fIncludeZeroMinterms && zeroSet != null) {
        // Removing both the zero positions and their implicates stops value clauses from
        // re-covering rows already blocked above.
        dcImplicates.removeAll(zeroSet);
        dcImplicates.removeAll(zeroImplicates);
      }
      final ArrayList<Integer> arrayListDcImplicates = new ArrayList<Integer>(dcImplicates);
      Collections.sort(arrayListDcImplicates);
      
      final int potentialValueLit;
      // Minimize mode makes a one-entry constant literal for the value. Otherwise the pair {1 - p,
      // p} is created and index 1 takes p's literal; for example, p = 0.3 gives {0.7, 0.3}.
      if (fMinimize) { potentialValueLit = aCnfb.litMap().createConstantLiterals(false, aAeoOp, new double[] { potentialValue })[0]; }
      else { potentialValueLit = aCnfb.litMap().createConstantLiterals(true, aAeoOp, new double[] { 1.0D - potentialValue, potentialValue })[1]; }
      
      final Iterator<Integer> dcImplicateIt = arrayListDcImplicates.iterator();
      while (dcImplicateIt.hasNext()) {
        final int dcImplicate = dcImplicateIt.next();
        final int[] dcImplicateInst = Qm.dcPosToEvidence(dcCard, dcImplicate);
        // Each clause joins the implicate's inverse literals with the value literal, so every row
        // in that implicate is tied to this value.
        final int[] dcImplicateLits = aCnfb.litMap().instantiationToInverseLits(aPot.variables(), dcImplicateInst, dcImplicateInst.length, potentialValueLit);
        aCnfb.assertClause(aPot, dcImplicateLits);
      }
    } // for value from sortedPotentialValues
  } //encodePotential

  private boolean fInvokeQm;
  private boolean fIncludeZeroMinterms;
  private boolean fMinimize;
}
