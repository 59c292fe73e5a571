/*
 * Base for encodings of potentials into CNF. encode builds a CnfBuilder over a fresh literal map
 * and registers every source variable and potential. It then visits the potentials in canonical
 * order, creating each variable's indicator literals when the variable first appears and, if
 * generateIndicatorClauses allows, an exactly-one clause over them. Empty-scope potentials are
 * handled here, and all others go to the subclass's encodePotential; subclasses may override the
 * three option methods.
 */
package mark.reason.ac;

import java.util.List;
import java.util.Random;

import mark.core.math.Space;
import mark.inf.cnf.CnfBuilder;
import mark.inf.core.Converter;
import mark.inf.core.LitMap;
import mark.reason.core.Var;
import mark.reason.net.Pot;

public abstract class Es {

	public boolean useMinimizationAndBranchOnOnlyIndicators() {
		return false;
	}

	public boolean useBinaryOptimization() {
		return true;
	}

	public boolean generateIndicatorClauses() {
		return true;
	}

	protected abstract void encodePotential(Space space, Pot pot,
			CnfBuilder<Var, Pot> cnfb,
			boolean ecnfOnDecisionCapableSolvers, Space.BinaryOp op,
	        Compiler compiler) throws Exception;

	public CnfBuilder<Var, Pot> encode(Random rand, Space.BinaryOp op,
			Converter<Var> converter, List<Pot> pots,
			boolean ecnfOnDecisionCapableSolvers, Compiler compiler)
			throws Exception {
		CnfBuilder<Var, Pot> cnfb = new CnfBuilder<Var, Pot>(
				new LitMap<Var, Pot>(compiler.space()));

		for (Var variable : converter.sources())
			cnfb.litMap().addSrcVar(variable, variable.name(),
					variable.domainSize());

		for (Pot pot : pots)
			cnfb.litMap().addSrcTab(pot, pot.name(), pot.numPositions());

		for (Pot pot : Pot.sortFully(pots)) {//simply to put them in a fully canonical order!
			for (Var variable : pot.variables())
				if (cnfb.litMap().inds(variable) == null) {
					int[] iVariable = cnfb.litMap().createIndicatorLiterals(
							variable, compiler.varToElimOp().map(variable),
			                compiler.varToValToQuery(),
							useBinaryOptimization());
					if (generateIndicatorClauses())
						cnfb.assertEclause(pot, iVariable,
								ecnfOnDecisionCapableSolvers);
				}

			// An empty-scope potential has one position and becomes a unit clause. The literal is
			// either element 1 of a constant pair built from the space's one and the value, or a
			// parameter variable when position 0 is a query.
			if (pot.variables().size() == 0) {
				int lit = !compiler.potToPosToQuery().isQuery(pot, 0) ? cnfb
						.litMap()
						.createConstantLiterals(true, op,
								new double[] { compiler.space().encodeOp().one(),
										pot.getCp(0) })[1] : cnfb.litMap()
						.createParameterVariable(pot.getCp(0), op, pot, 0);
				cnfb.assertClause(pot, new int[] { lit });
			} else
				encodePotential(compiler.space(), pot, cnfb,
						ecnfOnDecisionCapableSolvers, op, compiler);
		}
		return cnfb;
	}

	public String toString() {
		return getClass().getName();
	}
}
