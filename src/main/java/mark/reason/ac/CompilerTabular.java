/*
 * Compiles a list of potentials into an arithmetic circuit by tabular variable elimination.
 * compile registers every source variable and its indicator literals in the literal map of one
 * shared AcBuilder. It then wraps each potential, in canonical order, and each variable's
 * indicators as a Table whose entries are circuit node ids. All tables go to BeKnownOrder, which
 * calls combine for each variable in the configured order to multiply the tables that mention it
 * and sum it out. Entry 0 of the first table left over becomes the circuit root. setVariableOrder
 * and setNodesUpperBound must both be called before compile.
 */
package mark.reason.ac;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mark.core.math.Space;
import mark.core.shell.Info;
import mark.core.util.Timer;
import mark.inf.ac.Ac;
import mark.inf.ac.AcBuilder;
import mark.inf.ac.AcWriterC2d;
import mark.inf.be.BeKnownOrder;
import mark.inf.core.Converter;
import mark.inf.core.IteratorDual;
import mark.inf.core.IteratorMulti;
import mark.inf.core.LitMap;
import mark.reason.core.Scope;
import mark.reason.core.Var;
import mark.reason.net.Pot;

public class CompilerTabular extends Compiler {

	/**
	 * Elimination order handed to BeKnownOrder; it stays null until setVariableOrder is called,
	 * and compile rejects null.
	 */
	private List<Var> fVariableOrder = null;

	/**
	 * Capacity passed to the AcBuilder; -1 means unset, and compile rejects any value at or below
	 * zero.
	 */
	private int fNodesUpperBound = -1;

	public CompilerTabular() {
	}

	void setVariableOrder(List<Var> var) {
		fVariableOrder = var;
	}

	void setNodesUpperBound(int var) {
		fNodesUpperBound = var;
	}

	/**
	 * Runs before anything is built, so a missing setter fails fast with no partial circuit.
	 */
	private void checkTabularParameters() throws Exception {
		if (fVariableOrder == null)
			throw new Exception("Must specify variable order.");
		if (fNodesUpperBound <= 0)
			throw new Exception("Must specify nodes upper bound.");
	}

	@Override
	public Output compile(Converter<Var> converter, List<Pot> pot)
			throws Exception {
		Timer timer = new Timer();
		timer.start();

		message("Intitializing Tabular Compilation...");

		checkTabularParameters();

		Info info = new Info();

		// Every Table shares this builder, so all node ids made during compile refer into the same
		// circuit.
		AcBuilder<Var, Pot> acc = new AcBuilder<>(fNodesUpperBound, new LitMap<Var, Pot>(
				space()));

		// Indicator literals must exist before any Table is built, because the variable tables and
		// eliminate read them from the literal map.
		for (Var variable : converter.sources()) {
			acc.litMap().addSrcVar(variable, variable.name(),
					variable.domainSize());
			acc.litMap().createIndicatorLiterals(variable,
					varToElimOp().map(variable), varToValToQuery(), true);
		}

		List<Table> tables = new ArrayList<>();

		for (Pot p : Pot.sortFully(pot)) {
			tables.add(new Table(space(), acc, p, this));
		}

		// One indicator table per variable, so each variable's indicator literals are multiplied
		// in when that variable is eliminated.
		for (Var var : converter.sources()) {
			tables.add(new Table(acc, var));
		}

		// Thread.interrupted also clears the flag; these checks between stages let a cancelled
		// compile stop with InterruptedException.
		if (Thread.interrupted())
			throw new InterruptedException();
		info.add(
				"comilerTabularInitSeconds",
				"CompilerTabular Initialization Time (s)",
				timer.stopSecondsAndStartAgain());
		message("Compiling...");

		BeKnownOrder<Var, Table> bko = new BeKnownOrder<Var, Table>(tab -> tab.variables(),
				(tabs, var, iCount, iTotal) -> combine(converter, tabs, var, iCount, iTotal));

		List<Table> results = bko.eliminate(tables, fVariableOrder, true);

		Table zero = results.iterator().next();

		// Takes entry 0 of the first remaining table as the root node.
		Ac ac = acc.finish(zero.getCp(0), false, outputNeedAc());
		int nLVars = acc.litMap().numLogicVars();
		// The literal map is kept only when a literal-map result or file is requested.
		LitMap lm = (outputNeedLm() || outputNeedLmFile()) ? acc.litMap() : null;

		if (Thread.interrupted())
			throw new InterruptedException();

		info.add("numLogicVars", "Number of Logic Variables", nLVars);
		info.add("numNodes", "Number of Nodes", ac.numNodes());
		info.add("numEdges", "Number of Edges", ac.numEdges());
		// Double division, so zero creation requests yield NaN rather than an exception.
		info.add("collisionsPerCreationRequest",
				"Collisions Per Creation Request", ((double)acc.numCollisions())/((double)acc.numCreationRequests()));
		info.add("compileSeconds", "Compilation Time (s)",
				timer.stopSecondsAndStartAgain());

		if (outputNeedAcFile()) {
			message("Writing AC...");
			PrintWriter pw = new PrintWriter(outputFilenamePrefix() + ".ac");
			AcWriterC2d.INSTANCE.write(ac, "AC", pw);
			pw.close();

			info.add("writeAcSeconds", "Write AC Time (s)",
					timer.stopSecondsAndStartAgain());
		}

		if (Thread.interrupted())
			throw new InterruptedException();

		return new Output((outputNeedLm() ? lm : null), (outputNeedAc() ? ac : null), info);
	}

	/**
	 * A factor whose entries are circuit node ids instead of numbers, one per position of its
	 * Scope.
	 */
	private static final class Table extends Scope {

		private AcBuilder<Var, Pot> fAcc;

		private int[] fParameters;

		/**
		 * Orders by scope first, then lexicographically by node id, so the sort in combine is
		 * deterministic even for tables with equal scopes.
		 */
		@Override
		public int compareToFully(Scope other) {
			int retVal = super.compareToFully(other);
			if (retVal != 0)
				return retVal;

			Table tOther = (Table) other;

			for (int i = 0; i < fParameters.length; i++) {
				int t = getCp(i);
				int o = tOther.getCp(i);
				if (t < o)
					return -1;
				if (t > o)
					return 1;
			}
			return 0;
		}

		/**
		 * Wraps the result of multiply or eliminate around the same builder.
		 */
		private Table(AcBuilder<Var, Pot> acc, int[] parameters, Scope scope) {
			super(scope);
			fAcc = acc;
			fParameters = parameters;
		}

		/**
		 * Query positions become literal nodes over parameter variables; the others become
		 * constant nodes holding the potential's value. A query map {false, true, false} gives
		 * constant, literal, constant.
		 */
		public Table(Space space, AcBuilder<Var, Pot> acc, Pot pot,
				Compiler compiler)
				throws Exception {
			super(pot);
			fAcc = acc;
			fParameters = new int[pot.numPositions()];

			boolean[] potToPosToQuery = compiler.potToPosToQuery()
					.posToQueryMap(pot, pot.numPositions());

			fAcc.litMap().addSrcTab(pot, pot.name(), pot.numPositions());
			for (int i = 0; i < fParameters.length; i++) {
				fParameters[i] = (potToPosToQuery[i] ? fAcc
						.createLiteralNode(fAcc.litMap()
								.createParameterVariable(pot.getCp(i),
										Space.Invalid.INSTANCE, pot, i))
						: fAcc.createConstantNode(pot.getCp(i)));
			}
		}

		/**
		 * Entry i is the literal node for the indicator of value i, so a domain of size 3 gives
		 * three literal nodes.
		 */
		public Table(AcBuilder<Var, Pot> acc, Var variable) throws Exception {
			super(variable);

			fAcc = acc;
			fParameters = new int[variable.domainSize()];
			for (int i = 0; i < fParameters.length; i++) {
				fParameters[i] = acc.createLiteralNode(fAcc.litMap()
						.indicator(variable, i));
			}
		}

		public final int getCp(int i) {
			return fParameters[i];
		}

		/**
		 * Pointwise product: for each instantiation of the combined scope, iter.lp holds the
		 * matching positions in this table and in other, and their nodes are joined by a multiply
		 * node.
		 */
		public final Table multiply(Table other) throws Exception {
			Scope mScope = combineScope(Collections.singletonList(other));

			int[] params = new int[mScope.numPositions()];

			IteratorMulti iter = mScope.mi(new Scope[] { this, other }, null);
			for (int i = 0; i < iter.numInstantiations(); i++) {
				iter.next();
				params[i] = fAcc.createMultiplyNode(fParameters[iter.lp[0]],
						other.fParameters[iter.lp[1]]);
			}

			return new Table(fAcc, params, mScope);
		}

		/**
		 * Sums eVar out: di maps each position of this table to its position ri in the reduced
		 * scope. The first entry for ri is taken as is, and later ones are folded in with
		 * createElimNode, tagged by eVar's indicator for the current value. Over (A, B) with
		 * binary B, each A value ends as elim(entry for B=0, entry for B=1).
		 */
		public final Table eliminate(Var eVar, Space.BinaryOp op) throws Exception {
			Scope rScope = forgetScope(Collections.singleton(eVar));

			int vI = -1;
			for (int i = 0; i < fVariables.length; i++)
				if (fVariables[i] == eVar) {
					vI = i;
					break;
				}
			assert (vI != -1);

			int[] ind = fAcc.litMap().inds(eVar);

			int[] params = new int[rScope.numPositions()];
			// -1 marks reduced positions that have not been assigned yet.
			Arrays.fill(params, -1);

			IteratorDual iter = di(rScope, null);
			for (int i = 0; i < iter.numInstantiations(); i++) {
				int ri = iter.next();
				if (params[ri] == -1)
					params[ri] = fParameters[i];
				else
					params[ri] = fAcc.createElimNode(params[ri],
							fParameters[i], op, ind[iter.k[vI]]);
			}

			return new Table(fAcc, params, rScope);
		}
	}

	/**
	 * Callback from BeKnownOrder. It sorts the tables so the product order is deterministic,
	 * multiplies them left to right, then eliminates elimVar with its configured operator. It
	 * reads element 0, so the list must not be empty.
	 */
	protected final Table combine(Converter<Var> converter, List<Table> list, Var elimVar,
			int index, int total) throws Exception {
		if (outputVerbose() && outputStream() != null)
			fOutputStream.println(index + " of " + total);

		Table[] forCombining = list.toArray(new Table[list.size()]);
		Arrays.sort(forCombining, Scope.SCOPE_COMPARATOR_FULL);

		Table r = forCombining[0];
		for (int i = 1; i < forCombining.length; i++)
			r = r.multiply(forCombining[i]);

		if (elimVar != null) {
			r = r.eliminate(elimVar, fVarToElimOp.map(elimVar));
		}//do nothing if no variable to eliminate!

		return r;
	}

	/**
	 * -1 acts as "no node yet": it is returned unchanged when both sides are -1, and otherwise the
	 * other node is returned without creating a multiply node.
	 */
	public final int multiplyNode(AcBuilder<Var, Pot> acc, int lNode,
			int rNode) throws Exception {
		if (lNode == -1)
			return rNode;
		if (rNode == -1)
			return lNode;

		return acc.createMultiplyNode(lNode, rNode);

	}

	/**
	 * N-ary product. For each instantiation it multiplies the constant nodes together and the
	 * non-constant nodes together, then multiplies the two results. The builder is taken from the
	 * first table.
	 */
	public final Table multiply(Table... tables) throws Exception {
		Scope mScope = Scope.staticCombineScope(List.of(tables));

		int[] params = new int[mScope.numPositions()];

		IteratorMulti iter = mScope.mi(tables, null);
		AcBuilder<Var, Pot> acc = tables[0].fAcc;
		for (int i = 0; i < iter.numInstantiations(); i++) {
			iter.next();
			int constNode = -1;
			int varNode = -1;
			for (int t = 0; t < tables.length; t++) {
				int node = tables[t].getCp(iter.lp[t]);
				if (acc.isConstant(node)) {
					constNode = multiplyNode(acc, constNode, node);
				} else {
					varNode = multiplyNode(acc, varNode, node);
				}
				params[i] = multiplyNode(acc, constNode, varNode);
			}
		}

		return new Table(acc, params, mScope);
	}
}
