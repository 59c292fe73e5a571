/*
 * Encodes a table into CNF row by row, where a row is a block of rowCard consecutive positions
 * that share all but the last variable. At each row start the code sums the row, counts its
 * nonzero entries, and asks rowInOneSet whether the row is in the one set. In such rows, only
 * entries equal to 1 yield clauses. Elsewhere, zero entries yield blocking clauses, and other
 * entries are chained through constant literals whose weights are each entry's share of what is
 * left in the row. Any query parameter makes the encoding fail.
 */
package mark.reason.ac;

import java.util.ArrayList;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.core.util.Singleton;
import mark.inf.cnf.CnfBuilder;
import mark.inf.core.IteratorSingle;
import mark.reason.core.Var;
import mark.reason.net.Pot;

public class EsSangBeameKautz05 extends Es implements Singleton, CliObject {
  private EsSangBeameKautz05() {
    super();
  }

  public static EsSangBeameKautz05 INSTANCE = new EsSangBeameKautz05();

  protected void encodePotential(Space SPACE, Pot aPot, CnfBuilder<Var,Pot> aCnfb, boolean hasZeroMax, Space.BinaryOp aAeoOp, Compiler aCompiler) throws Exception {
    if (mark.core.util.Util.numValues(true, aCompiler.potToPosToQuery().posToQueryMap(aPot, aPot.numPositions())) != 0) { throw new Exception("Encoding " + this + " cannot handle query parameters!"); }
    final IteratorSingle si = aPot.si(null);
    final int rowCard = aPot.lastVariable().domainSize();
    boolean oneSet = false;
    double rowSum = 0.0D;
    // Counts down as nonzero entries are encoded; when it reaches zero, the last entry needs no
    // literal of its own.
    int rowRemaining = 0; // Nonzero entries left in the row
    // Holds the literals of the row's earlier nonzero entries; it is cleared at every row start.
    final ArrayList<Integer> cardSetOnes = new ArrayList<Integer>();
    for (int i = 0, rend = si.numCompatibleInstantiations(); i < rend; i++) {
      final int pos = si.next();
      // A position divisible by rowCard starts a row, and positions pos through pos + rowCard - 1
      // are read ahead for the row totals.
      if (pos % rowCard == 0) {
        cardSetOnes.clear();
        rowSum = 0.0D;
        rowRemaining = 0;
        for (int r = 0; r < rowCard; r++) {
          final double p = aPot.getCp(pos + r);
          rowSum += p;
          rowRemaining += (p != 0.0D ? 1 : 0);
        }
        // The previous row's flag is passed in along with the row start position.
        oneSet = aPot.rowInOneSet(SPACE.encodeOp(), oneSet, pos);
      }
      
      double p = aPot.getCp(pos);
      if (oneSet) {
        if (p == 1.0D) {
          final int[] clause = aCnfb.litMap().instantiationToInverseLits(aPot.variables(), si.k, si.k.length, 0); // Sentential 0!
          // Negating the last literal flips the last variable's part, so the rest of the row's
          // instantiation implies this state.
          clause[clause.length-1] = - clause[clause.length-1];
          aCnfb.assertClause(aPot, clause);
        }
      }
      else if (p == 0.0D) {
        aCnfb.assertClause(aPot, aCnfb.litMap().instantiationToInverseLits(aPot.variables(), si.k, si.k.length, 0)); // Sentential 0!
      }
      else {
        // Conditional weight: for a row 0.2, 0.3, 0.5, the first entry gets 0.2 / 1.0 = 0.2 and
        // rowSum drops to 0.8. The second gets 0.3 / 0.8 = 0.375 and rowSum drops to 0.5. The
        // third is the last nonzero entry, so it gets no literal.
        p /= rowSum;
        rowSum -= aPot.getCp(pos);
        int prev = 0;
        if (-- rowRemaining > 0) { prev = aCnfb.litMap().createConstantLiterals(true, aAeoOp, new double[] { 1.0D - p, p })[1]; }
        final int[] params = aCnfb.litMap().instantiationToInverseLits(aPot.variables(), si.k, si.k.length, 0); // Sentential 0!
        
        // Slots hold the parent-variable literals, one for each earlier literal, the new literal
        // if there is one, and the last variable's literal.
        final int[] clause = new int[(si.k.length - 1) + cardSetOnes.size() + (prev != 0 ? 1 : 0) + 1];
        int j = 0;
        for (int l = 0; l < params.length-1; l++) {
          clause[j ++] = params[l];
        }
        for (int r = 0; r < cardSetOnes.size(); r++) {
          // Earlier entries' literals go in positively, so this clause binds only when every
          // earlier chained literal is false.
          clause[j ++] = cardSetOnes.get(r);
        }
        if (prev != 0) {
          clause[j ++] = -prev;
          // The new literal is recorded so that later entries in the row are conditioned on it
          // being false.
          cardSetOnes.add(prev);
        }
        clause[j ++] = -params[params.length-1];
        aCnfb.assertClause(aPot, clause);
      }
    }
  } // encodePotential

}
