/*
 * Configurable CNF encoding that ties each potential row to its variables' indicator literals.
 * Flags, given to the constructor or parsed by create, choose the indicator-to-row and
 * row-to-indicator clause directions and an exactly-one clause over row literals. They also enable
 * shortcuts that drop literals or clauses for zero rows and for blocks of the last variable whose
 * rows are all zero or all one. encodePotential classifies each row, calls encodeRow to make its
 * literal and clauses, and then may add the exactly-one clause.
 */
package mark.reason.ac;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import mark.core.math.Space;
import mark.core.shell.ArgHelper;
import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.inf.cnf.CnfBuilder;
import mark.inf.core.IteratorSingle;
import mark.reason.core.Var;
import mark.reason.net.Pot;

public class EsIipp extends Es implements CliObject {

	private boolean fIndicator;

	private boolean fIp;

	private boolean fPi;

	private boolean fParameter;

	private boolean fOptZero;

	private boolean fOptProjection;

	private boolean fOptBinary;

	private boolean fOptOne;

	private boolean fOptZeroSet;

	private boolean fOptOneSet;

	private boolean fOptZeroOne;

	private boolean fOptEqualParm;

	/**
	 * Returned by useMinimizationAndBranchOnOnlyIndicators; set by -minimize.
	 */
	private boolean fRequiresMinimizationAndBranchOnOnlyIndicators;

	/**
	 * PARM makes a parameter variable, CONST a constant literal, and NONE no literal, leaving 0.
	 */
	private enum LitType {
		PARM, CONST, NONE
	};

	/**
	 * Selects which of encodeRow's clause forms are asserted for a row.
	 */
	private enum ClauseType {
		NORMAL, ZERO, ZERO_SET, ONE_SET, ONE_SET_WITH_CONST, NONE
	}

	/**
	 * Creates the row literal from litType (a CONST value is reused from constantCache when
	 * present) and adds the clauses that clauseType and the two direction flags call for. It
	 * returns the literal, or 0 for NONE.
	 */
	private static int encodeRow(boolean encodeIP, boolean encodePI,
			CnfBuilder<Var, Pot> cnfb, Pot pot, int rowToEncode, double value, LitType litType,
			ClauseType clauseType,
			int[] compatibleInstantiation, Map<Double, Integer> constantCache, Space.BinaryOp op,
	        Compiler compiler)
			throws Exception {

		int pi = 0;
		switch (litType) {
		case PARM:
			pi = cnfb.litMap().createParameterVariable(
					pot.getCp(rowToEncode), op, pot, rowToEncode);
			break;
		case CONST:
			if (constantCache != null && constantCache.containsKey(value)) {
				pi = constantCache.get(value);
				break;
			}
			pi = cnfb.litMap().createConstantLiterals(false,
					op, new double[] { value })[0];
			if (constantCache != null)
				constantCache.put(value, pi);
			break;
		case NONE:
			pi = 0;
			break;
		default:
			break;
		}

		// Row-to-indicator direction: one binary clause per inverse literal of the row's
		// instantiation, pairing -pi with the negation of that literal.
		if (encodePI && (clauseType == ClauseType.NORMAL || clauseType == ClauseType.ONE_SET_WITH_CONST)) {
			int[] yInv = cnfb.litMap()
					.instantiationToInverseLits(pot.variables(),
							compatibleInstantiation,
							compatibleInstantiation.length, 0);

			for (int i = 0; i < yInv.length; i++)
				cnfb.assertClause(pot, new int[] { -pi, -yInv[i] });
		}

		// Indicator-to-row direction: a single clause from the instantiation's inverse literals
		// with pi as the extra literal.
		if (encodeIP && (clauseType == ClauseType.NORMAL || clauseType == ClauseType.ONE_SET_WITH_CONST)) {
			cnfb.assertClause(
					pot,cnfb.litMap().instantiationToInverseLits(
							pot.variables(), compatibleInstantiation,
							compatibleInstantiation.length, pi));
		}

		// With no row literal, this clause rules the instantiation out.
		if ((encodePI || encodeIP) && clauseType == ClauseType.ZERO) {
			cnfb.assertClause(
					pot,cnfb.litMap().instantiationToInverseLits(
							pot.variables(), compatibleInstantiation,
							compatibleInstantiation.length, 0));
		}

		// Leaving out the last variable makes one clause cover the whole block of last-variable
		// values.
		if ((encodePI || encodeIP) && clauseType == ClauseType.ZERO_SET) {
			cnfb.assertClause(
					pot,cnfb.litMap().instantiationToInverseLits(
							pot.variables(), compatibleInstantiation,
							compatibleInstantiation.length - 1, 0));
		}

		if ((encodePI || encodeIP)
				&& (clauseType == ClauseType.ONE_SET || clauseType == ClauseType.ONE_SET_WITH_CONST)) {
			int[] clause = cnfb.litMap()
					.instantiationToInverseLits(pot.variables(),
							compatibleInstantiation,
							compatibleInstantiation.length, 0);
			// Flips the sign of the clause's last literal.
			clause[clause.length - 1] *= -1;
			cnfb.assertClause(pot, clause);
		}

		return pi;
	}

	/**
	 * Computes a result only at block starts, where the position is a multiple of the last
	 * variable's domain size. It is true when no entry of zeros in that block is set; other rows
	 * return lastConstant, so rows must arrive in position order. With domain size 3, position 3
	 * checks entries 3 to 5, and positions 4 and 5 repeat that result.
	 */
	public boolean rowInConstantSet(Pot pot, boolean zeros[],
			boolean lastConstant, int positionToEncode) {
		int domSize = pot.lastVariable().domainSize();
		boolean boundaryRow = (positionToEncode % domSize == 0);//only do it at the first row with the current x, fail fast
		if (!boundaryRow)
			return lastConstant;

		for (int i = 0; i < domSize; i++)
			if (zeros[positionToEncode + i])
				return false;

		return true;
	}

	public static Object create(Object[] parameters, Object[] unknownArguments)
			throws Exception {
		CliUtil.CheckParameters(0, parameters, -1, unknownArguments);
		// Arguments
		String[] args = new String[unknownArguments.length];
		for (int i = 0; i < args.length; i++)
			args[i] = (String) unknownArguments[i];
		ArgHelper ah = new ArgHelper(args, EsIipp.class);

		ah.augmentUsage("-indicator", false);
		ah.augmentUsage("-ip", false);
		ah.augmentUsage("-pi", false);
		ah.augmentUsage("-parameter", false);
		ah.augmentUsage("-nozero", false);
		ah.augmentUsage("-noprojection", false);
		ah.augmentUsage("-nobinary", false);
		ah.augmentUsage("-noone", false);
		ah.augmentUsage("-nooneset", false);
		ah.augmentUsage("-nozeroone", false);
		ah.augmentUsage("-noequalparm", false);
		ah.augmentUsage("-minimize", false);

		boolean indicator = ah.extractMatched("-indicator");
		boolean ip = ah.extractMatched("-ip");
		boolean pi = ah.extractMatched("-pi");
		boolean parameter = ah.extractMatched("-parameter");
		// The "-no" flags turn off options that are on by default.
		boolean optZero = !ah.extractMatched("-nozero");
		boolean optProjection = !ah.extractMatched("-noprojection");
		boolean optBinary = !ah.extractMatched("-nobinary");
		boolean optOne = !ah.extractMatched("-noone");
		boolean optZeroSet = !ah.extractMatched("-nozeroset");
		boolean optOneSet = !ah.extractMatched("-nooneset");
		boolean optZeroOne = !ah.extractMatched("-nozeroone");
		boolean optEqualParm = !ah.extractMatched("-noequalparm");
		boolean minimize = ah.extractMatched("-minimize");

		// These adjustments keep the first three constructor checks from throwing on flag
		// combinations that would otherwise conflict.
		if (parameter)
			optOne = false;
		if (pi)
			optEqualParm = false;
		if (!indicator)
			optOneSet = false;

		ah.verifyEmpty();
		return new EsIipp(indicator, ip, pi, parameter, optZero, optProjection,
				optBinary, optOne, optZeroSet, optOneSet, optZeroOne, optEqualParm, minimize);
	}

	/**
	 * Preset with indicator, ip and pi on, and parameter and minimize off; the five-argument
	 * constructor derives the rest.
	 */
	public static Es darwiche02Es() throws Exception {
		return new EsIipp(true, true, true, false, false);
	}

	/**
	 * Preset with indicator, ip, optZero, optProjection, optZeroSet, optOneSet, optZeroOne,
	 * optEqualParm and minimize on, and pi, parameter, optBinary and optOne off.
	 */
	public static Es chaviraDarwiche05Es() throws Exception {
		return new EsIipp(true, true, false, false, true, true, false, false,
				true, true, true, true, true);
	}

	/**
	 * Derives optOne from !parameter, optOneSet from indicator and optEqualParm from !pi, so the
	 * constructor checks always pass.
	 */
	public EsIipp(boolean indicator, boolean ip, boolean pi, boolean parameter,
			boolean minimize) throws Exception {
		this(indicator, ip, pi, parameter, true, true, true, !parameter, true, indicator, true,
				!pi, minimize);
	}

	public EsIipp(boolean indicator, boolean ip, boolean pi, boolean parameter,
			boolean optZero, boolean optProjection, boolean optBinary, boolean optOne,
			boolean optZeroSet,
			boolean optOneSet, boolean optZeroOne, boolean optEqualParm,
			boolean minimize)
			throws Exception {
		if (parameter && optOne)
			throw new Exception("parameter incompatible with optOne!");
		if (pi && optEqualParm)
			throw new Exception("pi incompatible with optEqualParm!");
		if (!indicator && optOneSet)
			throw new Exception("optOneSet requires indicator!");
		if (optOne && !optOneSet)
			throw new Exception("optOne requires optOneSet!");

		fIndicator = indicator;
		fIp = ip;
		fPi = pi;
		fParameter = parameter;
		fOptZero = optZero;
		fOptProjection = optProjection;
		fOptBinary = optBinary;
		fOptOne = optOne;
		fOptZeroSet = optZeroSet;
		fOptOneSet = optOneSet;
		fOptZeroOne = optZeroOne;
		fOptEqualParm = optEqualParm;
		fRequiresMinimizationAndBranchOnOnlyIndicators = minimize;
	}

	/**
	 * Reproduces the flags in the same syntax that create parses.
	 */
	public String toString() {
		return getClass().getName() + (fIndicator ? " -indicator" : "")
				+ (fIp ? " -ip" : "") + (fPi ? " -pi" : "")
				+ (fParameter ? " -parameter" : "")
				+ (fOptZero ? "" : " -nozero")
				+ (fOptProjection ? "" : " -noprojection")
				+ (fOptBinary ? "" : " -nobinary") + (fOptOne ? "" : " -noone")
				+ (fOptZeroSet ? "" : " -nozeroset")
				+ (fOptOneSet ? "" : " -nooneset")
				+ (fOptZeroOne ? "" : " -nozeroone")
				+ (fOptEqualParm ? "" : " -noequalparm")
		    	+ (fRequiresMinimizationAndBranchOnOnlyIndicators ? " -minimize" : "");
	}

	public boolean useMinimizationAndBranchOnOnlyIndicators() {
		return fRequiresMinimizationAndBranchOnOnlyIndicators;
	}

	public boolean useBinaryOptimization() {
		return fOptBinary;
	}

	public boolean generateIndicatorClauses() {
		return fIndicator;
	}

	@Override
	protected void encodePotential(Space space, Pot pot, CnfBuilder<Var, Pot> cnfb,
			boolean ecnfOnDecisionCapableSolvers, Space.BinaryOp op,
	        Compiler compiler) throws Exception {
		// For each variable, projects the potential onto it with op; every value whose projection
		// is 0 gets a unit clause negating that value's indicator.
		if (fOptProjection)
			for (Var variable : pot.variables()) {
				int iVariable[] = cnfb.litMap().inds(variable);
				Pot projection = pot.project(op,
						Collections.singleton(variable));
				for (int i = 0; i < projection.numPositions(); i++)
					if (projection.getCp(i) == 0)
						cnfb.assertClause(pot,new int[] { -iVariable[i] });
			}

		boolean[] potToPosToQuery = compiler.potToPosToQuery().posToQueryMap(pot,
				pot.numPositions());
		// Applies only when every row is in one set and no position is a query.
		boolean zeroOne = (fOptZeroOne && pot.allRowsInOneSet(space.encodeOp()) && mark.core.util.Util.numValues(true,
				potToPosToQuery) == 0);

		int[] pi = new int[pot.numPositions()];
		boolean constantSet = false, oneSet = false, zeroSet = false;

		int positionStepSize = pot.lastVariable().domainSize();

		// The cache exists only with optEqualParm, so that rows with equal constant values share a
		// single literal.
		HashMap<Double, Integer> constantCache = (fOptEqualParm ? new HashMap<Double, Integer>()
				: null);

		IteratorSingle iter = pot.si(null);
		for (int i = 0; i < iter.numCompatibleInstantiations(); i++) {
			int encodeRowPosition = iter.next();
			double value = pot.getCp(encodeRowPosition);

			// These block flags carry over between iterations, since each helper receives the
			// previous row's value.
			constantSet = rowInConstantSet(pot, potToPosToQuery, constantSet, encodeRowPosition);
			zeroSet = constantSet && pot.rowInZeroSet(space.encodeOp(), zeroSet, encodeRowPosition);
			oneSet = constantSet && pot.rowInOneSet(space.encodeOp(), oneSet, encodeRowPosition);

			boolean zeroRow = (!potToPosToQuery[encodeRowPosition] && value == 0f);
			boolean oneRow = (!potToPosToQuery[encodeRowPosition] && value == 1f);

			int[] compatibleInstantiation = iter.k;

			LitType rowLit;
			ClauseType rowClause;

			// First match wins. Query rows always get PARM and NORMAL, and in zeroOne only
			// one-rows get a clause. A zero block gets one ZERO_SET clause at its first row; one
			// blocks get ONE_SET clauses, with or without a constant. Otherwise zero rows get ZERO
			// when optZero is set, and every remaining row gets CONST and NORMAL.
			if (potToPosToQuery[encodeRowPosition]) {
					rowLit = LitType.PARM;
					rowClause = ClauseType.NORMAL;
			} else if (zeroOne) {
				rowLit = LitType.NONE;
				rowClause = (oneRow ? ClauseType.ONE_SET : ClauseType.NONE);
			} else if (zeroSet & fOptZeroSet) {
				rowLit = LitType.NONE;
				rowClause = (encodeRowPosition % positionStepSize == 0 ? ClauseType.ZERO_SET
						: ClauseType.NONE);
			} else if (oneSet && fOptOneSet & fOptOne) {
				rowLit = LitType.NONE;
				rowClause = (zeroRow ? ClauseType.NONE : ClauseType.ONE_SET);
			} else if (oneSet && fOptOneSet & !fOptOne) {
				rowLit = (zeroRow ? LitType.NONE : LitType.CONST);
				rowClause = (zeroRow ? ClauseType.NONE : ClauseType.ONE_SET_WITH_CONST);
			} else if (oneSet && fOptZero && fOptOne) {
				rowLit = LitType.NONE;
				rowClause = (zeroRow ? ClauseType.ZERO : ClauseType.NONE);
			} else if (fOptZero && zeroRow) {
					rowLit = LitType.NONE;
					rowClause = ClauseType.ZERO;
			} else {
				rowLit = LitType.CONST;
				rowClause = ClauseType.NORMAL;
			}

			pi[encodeRowPosition] = encodeRow(fIp, fPi, cnfb, pot, encodeRowPosition, value,
					rowLit,
					rowClause,
					compatibleInstantiation, constantCache,
					op, compiler);
		}

		// exactly one of the row literals holds (a unit clause if there is only one)
		if (zeroOne == false && fParameter) {
			// The set removes duplicate literals shared through the constant cache. With
			// projection, a constant literal of a zero-valued row is negated and dropped from the
			// set.
			HashSet<Integer> parameterizedPi = new HashSet<Integer>();
			for (int i = 0; i < pi.length; i++) {
				if (pi[i] != 0) {
					parameterizedPi.add(pi[i]);
					if (fOptProjection
							&& cnfb.litMap().desc(pi[i]).type() == mark.inf.core.LitType.CONSTANT
							&& pot.getCp(i) == 0) {
						cnfb.assertClause(pot,new int[] { -pi[i] });
						parameterizedPi.remove(pi[i]);
					}
				}
			}
			int[] eClause = new int[parameterizedPi.size()];
			int iEClause = 0;
			for (int c : parameterizedPi) {
				eClause[iEClause++] = c;
			}

			// A single literal becomes a unit clause; otherwise the literals are sorted before the
			// exactly-one clause is asserted.
			if (eClause.length == 1) {
				cnfb.assertClause(pot,eClause);
			} else {
				Arrays.sort(eClause);
				cnfb.assertEclause(pot, eClause,
						ecnfOnDecisionCapableSolvers);
			}
		}
	}
}
