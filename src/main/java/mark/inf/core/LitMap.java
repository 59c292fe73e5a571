package mark.inf.core;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import mark.core.math.Space;
import mark.core.text.Util;
import mark.core.util.Pair;

/**
 * Maps indicators and parameters to nonzero literals.
 * 
 * Note: logic variables implicitly begin from 1. The map from integers > 0 to
 * logic variable descriptions uses array lists, while source variables (e.g.
 * weather!=.sun) and source tables are mapped through hash maps to linear
 * arrays specifying their position-specific literals.
 * 
 * @param <V>
 *            Type of source variable.
 * @param <T>
 *            Type of source table.
 */
public class LitMap<V, T> {

	/**
	 * Specifies the possibilities for elimination.
	 * 
	 */
	public static enum ElimPossibilities {
		/**
		 * writeLm picks one of these from the elimination operators of the indicator literals:
		 * only max, only add, or both. A map with no indicators is written as ALWAYS_MAX.
		 */
		ALWAYS_SUM, ALWAYS_MAX, BOTH_SUM_AND_MAX,
	}

	/**
	 * Specifies the format for lines within the file. Lines are composed by
	 * joining the comment string and one or more data strings with the
	 * delimiter.
	 */
	private static final String DELIMITER_PATTERN = "\\$";
	/**
	 * Every map line in a file starts with "cc$". Readers split on the regex form above, because a
	 * bare "$" is an end anchor in a regex.
	 */
	private static final String DELIMITER = "$";
	private static final String COMMENT_STRING = "cc";
	/**
	 * The second field of a "cc$" line is one of these tags. Any other value is read as a LitType
	 * character that starts a literal line.
	 */
	private static final String COMPILE_KIND_STRING = "K";
	private static final String SPACE_STRING = "S";
	private static final String NUM_LOGIC_VARS_STRING = "N";
	private static final String NUM_VARIABLES_STRING = "v";
	private static final String VARIABLE_STRING = "V";
	private static final String NUM_TABLES_STRING = "t";
	private static final String TABLE_STRING = "T";

	/**
	 * Specifies the underlying space.
	 */
	public final Space SPACE;

	/**
	 * Maps from source variable names to source variables.
	 */
	private HashMap<String, V> fNameToSrcVar;

	/**
	 * Maps from source table names to source tables.
	 */
	private HashMap<String, T> fNameToSrcTab;

	/**
	 * Maps from source variables to source variable names.
	 */
	private HashMap<V, String> fSrcVarToName;

	/**
	 * Maps from source tables to source table names.
	 */
	private HashMap<T, String> fSrcTabToName;

	/**
	 * Maps from source variables to their respective numbers of positive
	 * positions.
	 */
	private HashMap<V, Integer> fSrcVarToNumPos;

	/**
	 * Maps from source tables to their numbers of positions.
	 */
	private HashMap<T, Integer> fSrcTabToNumPos;

	/**
	 * Maps negative logic variables to their corresponding descriptions.
	 */
	private ArrayList<LitDesc<V, T>> fLogicVarToNegLitDesc;

	/**
	 * Maps positive logic variables to their corresponding descriptions.
	 */
	private ArrayList<LitDesc<V, T>> fLogicVarToPosLitDesc;

	/**
	 * Maps source variables to translation arrays from indicator position to 
	 * underlying literal (if the source variable is present in the LitMap).
	 */
	protected HashMap<V, int[]> fSrcVarToInds;

	/**
	 * Maps source tables to translation arrays from parameter position to 
	 * underlying literal.
	 */
	private HashMap<T, int[]> fSrcTabToParms;

	/**
	 * Given an array of integers, return an array of nonzero integers.
	 * 
	 * @param ints
	 *            Integer array to be trimmed.
	 * @return Subarray that is the projection to coordinates with nonzero
	 *         values.
	 */
	private static int[] removeZeros(int[] ints) {

		// Nonzero entries are counted first. When nothing needs dropping, the input array itself
		// is returned rather than a copy. Example: {3, 0, -5} gives {3, -5}.
		int count = 0;
		for (int theInt : ints)
			if (theInt != 0)
				++count;
		if (count == ints.length)
			return ints;

		int[] newInts = new int[count];

		int index = 0;
		for (int theInt : ints)
			if (theInt != 0)
				newInts[index++] = theInt;

		return newInts;

	}

	/**
	 * Throws a plain Exception with a fixed message, so callers cannot tell which condition
	 * failed.
	 */
	private static void check(boolean condition) throws Exception {
		if (!condition)
			throw new Exception("Check failed");
	}

	/**
	 * Creates a sequence of literals from given literal descriptions
	 * corresponding to disjoint constraints.
	 * 
	 * @param litDescs
	 *            Literal descriptions.
	 * @param cklPairValueOrder
	 *            If there are exactly two descriptions, map them to the
	 *            literal pair (-X, X) of a single logic variable X.
	 * 
	 * @return Array of literals corresponding to the literal descriptions.
	 */
	private int[] createLiteralsHelper(List<LitDesc<V, T>> litDescs,
										boolean cklPairValueOrder) throws Exception {
		// The next logic variable number is always the current list size, because index 0 holds a
		// placeholder. Both lists grow together and stay the same length.
		int[] literals = new int[litDescs.size()];

		/***********************************************************************
		 * If the pair optimization applies and there are two values, then
		 * they are mapped to logic variable X where -X receives the first
		 * description and X receives the second.
		 **********************************************************************/
		if (cklPairValueOrder && literals.length == 2) {
			
			// With variables 1..4 defined the lists have size 5, so the pair becomes {-5, 5}. The
			// first description goes to -5 and the second to 5.
			literals[0] = -fLogicVarToNegLitDesc.size();
			literals[1] = fLogicVarToNegLitDesc.size();

			fLogicVarToNegLitDesc.add(litDescs.get(0));
			fLogicVarToPosLitDesc.add(litDescs.get(1));

			return literals;
		}
		
		/***********************************************************************
		 * If ineligible for optimization then new variable for each value.
		 **********************************************************************/
		for (int i = 0; i < literals.length; ++i) {
			// Each description gets its own positive literal. The negative literal gets a constant
			// of multiplicative identity weight that keeps the description's operator. Example:
			// three descriptions at size 5 give {5, 6, 7}.
			literals[i] = fLogicVarToNegLitDesc.size();

			fLogicVarToNegLitDesc.add(LitDesc.<V, T> constDesc(SPACE.multOp().identity(), litDescs.get(i).elimOp()));
			fLogicVarToPosLitDesc.add(litDescs.get(i));
		}

		return literals;
	}

	/**
	 * Outputs details about a literal and its description to a file.
	 * 
	 * @param litNum
	 *            Literal's number.
	 * @param desc
	 *            Literal's description.
	 * @param fout
	 *            File for output.
	 * @throws Exception
	 */
	private void writeLiteral(int litNum, LitDesc<V, T> desc,
			PrintWriter fout) throws Exception {

		// Line layout is cc$type$literal$weight$elimOp. Indicators add $variableName$value and
		// parameters add $tableName$position; constants end after the operator. loadLitsFromFile
		// reads the same field positions.
		fout.print(COMMENT_STRING);
		fout.print(DELIMITER);
		fout.print(desc.type().character());
		fout.print(DELIMITER);
		fout.print(litNum);
		fout.print(DELIMITER);
		fout.print(desc.weight());
		fout.print(DELIMITER);
		fout.print(desc.elimOp().character());
		fout.print(DELIMITER);
		switch (desc.type()) {
		case INDICATOR:
			fout.print(desc.srcVarName());
			fout.print(DELIMITER);
			fout.print(desc.srcVal());
			break;
		case PARAMETER:
			fout.print(desc.srcTableName());
			fout.print(DELIMITER);
			fout.print(desc.srcPosition());
			break;
		default:
			break;
		}
		fout.println();

	}

	/**
	 * Returns the description of a logic variable transformed from a
	 * preprocessed source to the original source.
	 * 
	 * @param desc
	 *            Preprocessed description.
	 * @return Original description, the given description if no mapping is
	 *         given, or null if the description is null.
	 */
	private LitDesc<V, T> descFromPre(LitDesc<V, T> desc,
			MapPreToOrig<V> sourceVariableMapping,
			MapPreToOrig<T> sourceTableMapping) throws Exception {

		// A null description maps to null, and a null mapping leaves descriptions of that kind
		// unchanged.
		if (desc != null)
			switch (desc.type()) {
			case INDICATOR:
				if (sourceVariableMapping == null) {
					return desc;
				}
				// The original variable's name is looked up in this map, so originals must be
				// added with addSrcVar before loading.
				V oldVar = sourceVariableMapping.mapToOrigSrc(desc.srcVar());
				return LitDesc.<V, T> indDesc(desc.weight(),
						desc.elimOp(), oldVar,
						fSrcVarToName.get(oldVar),
						sourceVariableMapping.mapToOrigPos(desc.srcVar(),
								desc.srcVal()));
			case PARAMETER:
				if (sourceTableMapping == null) {
					return desc;
				}
				T oldTab = sourceTableMapping.mapToOrigSrc(desc.srcTable());
				return LitDesc.<V, T> parmDesc(desc.weight(),
						desc.elimOp(), oldTab, fSrcTabToName.get(oldTab),
						sourceTableMapping.mapToOrigPos(desc.srcTable(),
								desc.srcPosition()));
			case CONSTANT:
				return desc;
			}

		return null;

	}

	/**
	 * Constructs a new instance of the class.
	 * 
	 * @param space
	 *            Underlying space.
	 */
	public LitMap(Space space) {

		/***********************************************************************
		 * Sets the space.
		 **********************************************************************/
		SPACE = space;

		/***********************************************************************
		 * Sets all data structures for name conversion.
		 **********************************************************************/
		fNameToSrcVar = new HashMap<String, V>();
		fNameToSrcTab = new HashMap<String, T>();
		fSrcVarToName = new HashMap<V, String>();
		fSrcTabToName = new HashMap<T, String>();

		/***********************************************************************
		 * Set all other maps.
		 **********************************************************************/
		fSrcVarToNumPos = new HashMap<V, Integer>();
		fSrcTabToNumPos = new HashMap<T, Integer>();
		fLogicVarToNegLitDesc = new ArrayList<LitDesc<V, T>>();
		fLogicVarToPosLitDesc = new ArrayList<LitDesc<V, T>>();
		fSrcVarToInds = new HashMap<V, int[]>();
		fSrcTabToParms = new HashMap<T, int[]>();

		/***********************************************************************
		 * Add null literals to make logic variables now begin at 1 rather than
		 * 0.
		 **********************************************************************/
		fLogicVarToNegLitDesc.add(null);
		fLogicVarToPosLitDesc.add(null);

	}

	/**
	 * Associates a new source variable with the literal map.
	 * 
	 * @param sourceVariable
	 *            Source variable.
	 * @param srcVarName
	 *            Source variable name (if null, name is given).
	 * @param numPositions
	 *            Number of positions of the variable.
	 */
	public void addSrcVar(V sourceVariable, String srcVarName, int numPositions) throws Exception {

		/***********************************************************************
		 * Set name.
		 **********************************************************************/
		if (srcVarName == null)
			srcVarName = VARIABLE_STRING
					+ Util.padLeft(Integer.toString(fNameToSrcVar.size()), 10, '0');

		/***********************************************************************
		 * Add name/variable association. Should not already have a value!
		 **********************************************************************/
		check(fNameToSrcVar.put(srcVarName, sourceVariable) == null);
		// A generated name is "V" plus the current name count padded to ten digits, e.g.
		// "V0000000002" when two names exist. A caller-chosen name of that form can therefore
		// collide and fail the check above. Adding the same variable twice under two names fails
		// here.
		check(fSrcVarToName.put(sourceVariable, srcVarName) == null);

		/***********************************************************************
		 * Stores number of positions.
		 **********************************************************************/
		check(fSrcVarToNumPos.put(sourceVariable, numPositions) == null);

	}

	/**
	 * Associates a new source table with the literal map.
	 * 
	 * @param sourceTable
	 *            Source table.
	 * @param srcTabName
	 *            Source table name (if null, name is given).
	 * @param arity
	 *            Number of positions of the table.
	 */
	public void addSrcTab(T sourceTable, String srcTabName, int arity) throws Exception {

		/***********************************************************************
		 * Set name.
		 **********************************************************************/
		if (srcTabName == null)
			srcTabName = "P"
					+ Util.padLeft(Integer.toString(fNameToSrcTab.size()), 10, '0');

		/***********************************************************************
		 * Add name/table association.
		 **********************************************************************/
		check(fNameToSrcTab.put(srcTabName, sourceTable) == null);
		// Same rules as for variables, with prefix "P"; the first generated table name is
		// "P0000000000".
		check(fSrcTabToName.put(sourceTable, srcTabName) == null);

		/***********************************************************************
		 * Stores number of positions.
		 **********************************************************************/
		check(fSrcTabToNumPos.put(sourceTable, arity) == null);

	}

	/**
	 * Associates a group of indicator variables to either positive or negative
	 * literals.
	 * 
	 * @param sourceVar
	 *            Source variable.
	 * @param elimOp
	 *            Elimination operator.
	 * @param queries
	 *            Determines if a position is a query.
	 * @param ckl
	 *            Allow the paired literal optimization.
	 * @return Array of newly created literals corresponding to indicator
	 *         variables for the group.
	 * @throws Exception
	 */
	public int[] createIndicatorLiterals(V sourceVar, Space.BinaryOp elimOp,
			MapSrcToPosToQuery<V> queries, boolean ckl) throws Exception {

		/***********************************************************************
		 * Source variable should already exist within map.
		 **********************************************************************/
		check(fSrcVarToNumPos.containsKey(sourceVar));

		/***********************************************************************
		 * Creates a description of each indicator variable.
		 **********************************************************************/
		ArrayList<LitDesc<V, T>> descs = new ArrayList<LitDesc<V, T>>();
		// Non-query positions get a constant description of identity weight instead of an
		// indicator. They still receive literals, but correspondingSrcEvidence skips them.
		int numPos = fSrcVarToNumPos.get(sourceVar);
		for (int i = 0; i < numPos; ++i)
			descs.add(
					queries.isQuery(sourceVar, i) ?
							LitDesc.<V, T> indDesc(
									SPACE.multOp().identity(),
									elimOp, sourceVar,
									fSrcVarToName.get(sourceVar),
									i)
							: LitDesc.<V, T> constDesc(SPACE.multOp()
									.identity(), elimOp));

		/***********************************************************************
		 * Creates the literals.
		 **********************************************************************/
		int[] literals = createLiteralsHelper(descs, ckl);

		/***********************************************************************
		 * Store literal identifiers.
		 **********************************************************************/
		check(fSrcVarToInds.put(sourceVar, mark.core.util.Util.ints(literals)) == null);

		return literals;

	}

	/**
	 * Associates a parameter to create a literal.
	 * 
	 * @param weight
	 *            Weight of parameter (in the space).
	 * @param elimOp
	 *            Elimination operation of parameter.
	 * @param sourceTable
	 *            Symbolic table.
	 * @param position
	 *            Position of parameter within the parameter group.
	 * @return Newly created logic variable corresponding to parameter.
	 * @throws Exception
	 */
	public int createParameterVariable(double weight, Space.BinaryOp elimOp,
			T sourceTable, int position) throws Exception {

		/***********************************************************************
		 * Source table should already exist within map.
		 **********************************************************************/
		check(fSrcTabToNumPos.containsKey(sourceTable));

		/***********************************************************************
		 * Gets the parameters for the current source table. Create an array if
		 * none exists yet.
		 **********************************************************************/
		int[] parms = fSrcTabToParms.get(sourceTable);
		// The parameter array is created on first use with one slot per table position, so
		// position must lie in [0, arity). Slots never assigned keep 0, which parameter() returns
		// for "no literal".
		int numParms = fSrcTabToNumPos.get(sourceTable);
		if (parms == null)
			fSrcTabToParms.put(sourceTable, (parms = new int[numParms]));

		/***********************************************************************
		 * Creates the literal for the parameter.
		 **********************************************************************/
		int literal = createLiteralsHelper(Collections.singletonList(
				LitDesc.<V, T> parmDesc(weight,
						elimOp, sourceTable,
						fSrcTabToName.get(sourceTable),
						position)),
				false)[0];

		/***********************************************************************
		 * Store literal for the parameter.
		 **********************************************************************/
		return parms[position] = literal;

	}

	/**
	 * Creates weights for a group of literals.
	 * 
	 * @param ckl
	 *            Allow the paired literal optimization.
	 * @param defaultValue
	 *            Elimination operation for the literals.
	 * @param literalsToValues
	 *            Values for each literal.
	 * @return Literals weighted in space of logic variables.
	 */
	public int[] createConstantLiterals(boolean ckl,
			Space.BinaryOp defaultValue, double[] literalsToValues) throws Exception {

		/***********************************************************************
		 * Creates a description of each constant.
		 **********************************************************************/
		ArrayList<LitDesc<V, T>> descs = new ArrayList<LitDesc<V, T>>();
		// The operator named defaultValue is shared by all constants. With ckl and two values,
		// both share one logic variable, and its negative literal carries the first value.
		for (int i = 0; i < literalsToValues.length; ++i)
			descs.add(LitDesc.<V, T> constDesc(literalsToValues[i],
					defaultValue));

		/***********************************************************************
		 * Creates the literals.
		 **********************************************************************/
		return createLiteralsHelper(descs, ckl);

	}

	/**
	 * Multiplies the weight of a literal.
	 * 
	 * @param literal
	 *            Literal with updated weight.
	 * @param newWeight
	 *            Factor multiplied into the weight.
	 */
	public void multiplyWeight(int literal, double newWeight) throws Exception {

		// The literal must be nonzero and already created, since index 0 holds no description.
		// Only the given polarity changes, and its weight is combined by the space's
		// multiplication, not replaced.
		ArrayList<LitDesc<V, T>> descList = (literal < 0 ? fLogicVarToNegLitDesc
				: fLogicVarToPosLitDesc);
		int index = Math.abs(literal);
		LitDesc<V, T> desc = descList.get(index);
		descList.set(index,
		desc.changeWeight(SPACE.multOp().apply(desc.weight(), newWeight)));

	}

	/**
	 * Loads the literal map given a (possibly preprocessed) literal map.
	 * 
	 * @param preLitMap
	 *            (Possibly preprocessed) literal map.
	 * @param sourceVariableMapping
	 *            Maps preprocessed to original source variables.
	 * @param sourceTableMapping
	 *            Maps preprocessed to original source tables.
	 */
	public void loadLitsFromPre(LitMap<V, T> preLitMap,
			MapPreToOrig<V> sourceVariableMapping,
			MapPreToOrig<T> sourceTableMapping) throws Exception {

		/***********************************************************************
		 * Confirm there are no logic variables.
		 **********************************************************************/
		check(numLogicVars() == 0);

		/***********************************************************************
		 * Adds descriptions.
		 **********************************************************************/
		for (int logicVar = 1; logicVar <= preLitMap.numLogicVars(); ++logicVar) {
			// Logic variable numbers are kept, so literal k here describes literal k of the
			// preprocessed map. The indicator and parameter arrays are filled as loadLitsFromFile
			// fills them.
			fLogicVarToNegLitDesc.add(descFromPre(preLitMap.desc(-logicVar),
					sourceVariableMapping, sourceTableMapping));
			fLogicVarToPosLitDesc.add(descFromPre(preLitMap.desc(logicVar),
					sourceVariableMapping, sourceTableMapping));
			for (int literal : new int[] { -logicVar, logicVar }) {
				LitDesc<V, T> desc = desc(literal);
				if (desc != null && desc.type() == LitType.INDICATOR)
					fSrcVarToInds.computeIfAbsent(desc.srcVar(), v -> new int[fSrcVarToNumPos.get(v)])[desc.srcVal()] = literal;
				else if (desc != null && desc.type() == LitType.PARAMETER)
					fSrcTabToParms.computeIfAbsent(desc.srcTable(), t -> new int[fSrcTabToNumPos.get(t)])[desc.srcPosition()] = literal;
			}
		}

	}

	/**
	 * Loads literal map from a file with the specified file name.
	 * 
	 * @param mapFile
	 *            File for reading.
	 */
	public void loadLitsFromFile(String mapFile) throws Exception {
		// The reader is opened here and closed once loading completes or fails.
		BufferedReader reader = new BufferedReader(new FileReader(mapFile));
		try {
			loadLitsFromFile(reader, true);
		} finally {
			reader.close();
		}
	}

	/**
	 * Loads literal descriptions from a file that the user provides.
	 * 
	 * @param fin
	 *            File for input.
	 * @param closeFile
	 *            Determines whether the file is closed.
	 * @throws Exception
	 */
	public void loadLitsFromFile(Reader fin, boolean closeFile) throws Exception {

		/***********************************************************************
		 * Confirm data counts match: <br/>
		 * <br/>
		 * (a) number of source variable names=number of source variables, (b)
		 * source associates names to variables and vice versa, (c) and the same
		 * for tables.
		 **********************************************************************/
		check(fSrcVarToName.size() == fSrcVarToNumPos.size());
		check(fNameToSrcVar.size() == fSrcVarToNumPos.size());
		check(fSrcTabToName.size() == fSrcTabToNumPos.size());
		check(fNameToSrcTab.size() == fSrcTabToNumPos.size());

		/***********************************************************************
		 * Confirm there are no logic variables.
		 **********************************************************************/
		check(numLogicVars() == 0);

		/***********************************************************************
		 * Creates a reader wrapper if necessary.
		 **********************************************************************/
		BufferedReader in = fin instanceof BufferedReader ? (BufferedReader) fin
				: new BufferedReader(fin);
		Pattern delimPat = Pattern.compile(DELIMITER_PATTERN);

		/***********************************************************************
		 * Rebuild table.
		 **********************************************************************/
		int literalsMapped = 0;
		// MAX_VALUE marks that no N line has been seen yet. Variable, table and literal lines are
		// rejected until then, and the loop runs to end of input while it holds.
		int numLiterals = Integer.MAX_VALUE;
		HashSet<V> varsMapped = new HashSet<V>();
		HashSet<T> tabsMapped = new HashSet<T>();
		ElimPossibilities elimPoss = null;
		Space space = null;
		while (literalsMapped < numLiterals) {
			String line = in.readLine();
			if (line == null)
				break;
			// Lines without the "cc$" prefix, such as the "c" comments written by writeLm, are
			// ignored.
			if (!line.startsWith(COMMENT_STRING + DELIMITER))
				continue;
			// tokens[1] is the tag or literal type. For literal lines, tokens[2..4] are literal,
			// weight and operator, and tokens[5..6] the source name and position.
			String[] tokens = delimPat.split(line.trim());
			String type = tokens[1];
			if (type.equals(COMPILE_KIND_STRING)) {
				// Header order is enforced: K once, then S once, then N once.
				check(elimPoss == null);
				elimPoss = ElimPossibilities.valueOf((tokens[2]));
			} else if (type.equals(SPACE_STRING)) {
				check(elimPoss != null);
				check(space == null);
				space = Space.valueOf(tokens[2]);
				// Spaces are compared by identity, so the file must have been written for the same
				// space as this map.
				check(space == this.SPACE);
			} else if (type.equals(NUM_LOGIC_VARS_STRING)) {
				check(space != null);
				check(numLiterals == Integer.MAX_VALUE);
				// N counts logic variables, and each has a negative and a positive literal. N = 3
				// means six literal lines and three placeholder pairs, giving list sizes of 4.
				numLiterals = Integer.parseInt(tokens[2]);
				check(numLiterals > 0);
				numLiterals *= 2;
				for (int i = 1; i < numLiterals / 2 + 1; ++i) {
					fLogicVarToNegLitDesc.add(null);
					fLogicVarToPosLitDesc.add(null);
				}
			} else if (type.equals(NUM_VARIABLES_STRING)) {
				int numSrcVars = Integer.parseInt(tokens[2]);
				// The file must list exactly as many source variables as were registered before
				// loading.
				check(numSrcVars == fSrcVarToNumPos.size());
			} else if (type.equals(VARIABLE_STRING)) {
				check(numLiterals != Integer.MAX_VALUE);
				String srcVarName = tokens[2];
				int numPos = Integer.parseInt(tokens[3]);
				V var = fNameToSrcVar.get(srcVarName);
				check(var != null);
				String variableName = fSrcVarToName.get(var);
				check(variableName != null);
				// A variable line must name a registered variable with the same position count,
				// and each variable may appear only once.
				check(srcVarName.equals(variableName));
				check(numPos == fSrcVarToNumPos.get(var));
				check(varsMapped.add(var));
			} else if (type.equals(NUM_TABLES_STRING)) {
				int numSrcTabs = Integer.parseInt(tokens[2]);
				check(numSrcTabs == fSrcTabToNumPos.size());
			} else if (type.equals(TABLE_STRING)) {
				check(numLiterals != Integer.MAX_VALUE);
				String srcTabName = tokens[2];
				int numParms = Integer.parseInt(tokens[3]);
				T tab = fNameToSrcTab.get(srcTabName);
				check(tab != null);
				String instanceName = fSrcTabToName.get(tab);
				check(instanceName != null);
				check(srcTabName.equals(instanceName));
				check(numParms == fSrcTabToNumPos.get(tab));
				check(tabsMapped.add(tab));
			} else {

				/*************************************************************
				 * Gets the elements of the line, ensure literal has not
				 * previously been added and confirm existence and that
				 * polarity exist in mapped logic variables.
				 ************************************************************/
				check(numLiterals != Integer.MAX_VALUE);
				// desc(0) reads the null placeholder, so zero passes the first check and is
				// rejected by the second. A repeated literal is rejected because its slot is
				// already filled.
				int literal = Integer.parseInt(tokens[2]);
				check(desc(literal) == null);
				check(literal != 0);
				check(Math.abs(literal) <= this.numLogicVars());

				/*************************************************************
				 * Extracts LogicDescription elements.
				 ************************************************************/
				double weight = Double.parseDouble(tokens[3]);
				// Only the first character of the operator field is read.
				Space.BinaryOp elimOp = Space.charToOp(tokens[4].charAt(0));
				LitDesc<V, T> desc;
				switch (LitType.charToOp(type.charAt(0))) {
				case INDICATOR:
					String srcVarName = tokens[5];
					V var = fNameToSrcVar.get(srcVarName);
					check(var != null);
					int val = Integer.parseInt(tokens[6]);
					// The value must be a valid position of the variable. The indicator array is
					// created on the first literal for that variable.
					check(0 <= val && val < fSrcVarToNumPos.get(var));
					desc = LitDesc.<V, T>indDesc(weight, elimOp, var,
							srcVarName, val);
					(literal < 0 ? fLogicVarToNegLitDesc : fLogicVarToPosLitDesc).set(
							Math.abs(literal), desc);
					int[] inds = fSrcVarToInds.get(var);
					if (inds == null)
						fSrcVarToInds.put(
								var,
								(inds = new int[fSrcVarToNumPos.get(var)]));
					// Positions never named in the file keep 0 and read as "no indicator".
					inds[desc.srcVal()] = literal;
					break;
				case PARAMETER:
					String srcTabName = tokens[5];
					T tab = fNameToSrcTab.get(srcTabName);
					check(tab != null);
					int pos = Integer.parseInt(tokens[6]);
					// The same rule applies to tables, and unassigned parameter slots stay 0.
					check(0 <= pos && pos < fSrcTabToNumPos.get(tab));
					desc = LitDesc.<V, T>parmDesc(weight, elimOp, tab,
							srcTabName, pos);
					(literal < 0 ? fLogicVarToNegLitDesc : fLogicVarToPosLitDesc).set(
							Math.abs(literal), desc);
					int[] parms = fSrcTabToParms.get(tab);
					if (parms == null)
						fSrcTabToParms.put(tab,
								parms = new int[fSrcTabToNumPos.get(tab)]);
					parms[desc.srcPosition()] = literal;
					break;
				case CONSTANT:
					// Constant lines carry only weight and operator.
					desc = LitDesc.<V, T>constDesc(weight, elimOp);
					(literal < 0 ? fLogicVarToNegLitDesc : fLogicVarToPosLitDesc).set(
							Math.abs(literal), desc);
					break;
				}

				// Header lines do not count. Loading stops once 2N literal lines have been read,
				// even if more input follows.
				++literalsMapped;

			}
		}

		/***********************************************************************
		 * Confirm the actions yielded a complete set of literals.
		 **********************************************************************/
		check(elimPoss != null);
		check(space != null);
		check(varsMapped.size() == fSrcVarToNumPos.size());
		check(tabsMapped.size() == fSrcTabToNumPos.size());
		// Every logic variable needs both descriptions; a missing line leaves a null and fails
		// here.
		for (int logicVar = 1; logicVar < fLogicVarToNegLitDesc.size(); ++logicVar)
			check(fLogicVarToNegLitDesc.get(logicVar) != null
					&& fLogicVarToPosLitDesc.get(logicVar) != null);

		/***********************************************************************
		 * Close file if necessary.
		 **********************************************************************/
		if (closeFile)
			fin.close();

	}

	/**
	 * Returns the variables within the literal map.
	 * 
	 * @return Source variables.
	 */
	public Set<V> srcVars() {
		// Returns the live key set, so removals through it alter this map.
		return fSrcVarToNumPos.keySet();
	}

	/**
	 * Returns the tables within the literal map.
	 * 
	 * @return Source tables.
	 */
	public Set<T> srcPots() {
		return fSrcTabToNumPos.keySet();
	}

	/**
	 * Returns the indicator for a particular source variable and position.
	 * 
	 * @param sourceVariable
	 *            Source variable.
	 * @param position
	 *            Position of source variable.
	 * @return Literal corresponding to the source variable and position.
	 */
	public int indicator(V sourceVariable, int position) {
		int[] literals = fSrcVarToInds.get(sourceVariable);
		// Returns 0 when the variable has no indicator array. Otherwise position must be inside
		// the array.
		return literals == null ? 0 : literals[position];
	}

	/**
	 * Returns the stored array itself, or null, so writes to it change this map.
	 */
	public int[] inds(V sourceVariable) {
		return fSrcVarToInds.get(sourceVariable);
	}

	/**
	 * Returns the parameter for a particular source table and position.
	 * 
	 * @param sourceTable
	 *            Source table.
	 * @param position
	 *            Position within the source table.
	 * @return Logic variable.
	 */
	public int parameter(T sourceTable, int position) {
		int[] parms = fSrcTabToParms.get(sourceTable);
		return parms == null ? 0 : parms[position];
	}

	/**
	 * Returns the number of logic variables.
	 * 
	 * @return Number of logic variables.
	 */
	public int numLogicVars() {
		// Subtracts the placeholder at index 0, so a new map reports zero.
		return fLogicVarToNegLitDesc.size() - 1;
	}

	/**
	 * Retrieves the description of an individual literal.
	 * 
	 * @param literal
	 *            Literal.
	 * @return Literal's description.
	 */
	public LitDesc<V, T> desc(int literal) {
		// Literal 0 returns the null placeholder.
		return (literal < 0 ? fLogicVarToNegLitDesc.get(-literal)
				: fLogicVarToPosLitDesc.get(literal));
	}

	/**
	 * Convert an instantiation to an array of literals corresponding to the
	 * relevant indicator variables.
	 * 
	 * @param srcVars
	 *            Source variables (includes those extraneous to the
	 *            instantiation).
	 * @param instantiation
	 *            Instantiation.
	 * @return Array of literals describing positive instantiations of indicator
	 *         variables.
	 */
	public int[] instantiationToLits(List<V> srcVars, int[] instantiation)
			throws Exception {
		// instantiation[i] is the position of srcVars.get(i). Variables without indicators give 0
		// and are dropped, so the result may be shorter than srcVars.
		int[] indicatorLits = new int[srcVars.size()];
		for (int i = 0; i < indicatorLits.length; ++i)
			indicatorLits[i] = indicator(srcVars.get(i), instantiation[i]);
		return removeZeros(indicatorLits);
	}

	/**
	 * Convert an instantiation to an array of literals corresponding to the
	 * inverse relevant indicator variables.
	 * 
	 * @param srcVars
	 *            Source variables (includes those extraneous to the
	 *            instantiation).
	 * @param instantiation
	 *            Instantiation (negative indicates no conditioning).
	 * @param length
	 *            Number of leading positions of the instantiation to use.
	 * @param addWgtLit
	 *            Weight literal to append (0 for none).
	 * @return Array of literals describing inverse of instantiations of
	 *         indicator variables.
	 */
	public int[] instantiationToInverseLits(List<V> srcVars,
			int[] instantiation, int length, int addWgtLit) throws Exception {

		// Negative entries are skipped, and one slot is reserved at the end for addWgtLit.
		// Example: {2, -1, 0}, length 3 and addWgtLit 9 give three slots: the negated indicators
		// of positions 2 and 0, then 9.
		int numLiterals = (addWgtLit != 0) ? 1 : 0;
		for (int i = 0; i < length; ++i)
			if (0 <= instantiation[i])
				++numLiterals;

		int[] inverseIndicatorLits = new int[numLiterals];
		int instPos = 0;
		for (int i = 0; i < length; ++i)
			if (instantiation[i] >= 0)
				inverseIndicatorLits[instPos++] = -indicator(srcVars.get(i),
						instantiation[i]);

		if (addWgtLit != 0)
			inverseIndicatorLits[inverseIndicatorLits.length - 1] = addWgtLit;

		// Negated zeros stay zero and are removed here.
		return removeZeros(inverseIndicatorLits);
	}

	/**
	 * Writes one line: the count, then each literal separated by spaces, e.g. "3 1 -2 4".
	 */
	public static void writeLitFile(List<Integer> list, PrintWriter fout) {
		fout.print(list.size());
		for (int l : list)
			fout.print(" " + l);
		fout.println();
	}

	/**
	 * Writes a literal map to a file.
	 * 
	 * @param fout
	 *            File for output.
	 * @throws Exception
	 */
	public void writeLm(PrintWriter fout) throws Exception {

		/***********************************************************************
		 * Confirm data counts match: (a) number of source variable names=number
		 * of source variables, (b) source associates names to variables and
		 * vice versa, (c) and the same for tables.
		 **********************************************************************/
		check(fSrcVarToName.size() == fSrcVarToNumPos.size());
		check(fNameToSrcVar.size() == fSrcVarToNumPos.size());
		check(fSrcTabToName.size() == fSrcTabToNumPos.size());
		check(fNameToSrcTab.size() == fSrcTabToNumPos.size());

		/***********************************************************************
		 * Scans literals to determine if MAX and/or ADD are used.
		 **********************************************************************/
		ElimPossibilities elimPossibilities = null;
		// Only indicator literals decide the elimination kind. Any indicator operator other than
		// this space's max or add raises an exception.
		boolean usesMax = false, usesSum = false;
		// Every logic variable needs both descriptions here, since type() is called on each.
		for (int litNum = 1; litNum <= numLogicVars(); ++litNum) {
			LitDesc<V, T> negLit = fLogicVarToNegLitDesc.get(litNum), posLit = fLogicVarToPosLitDesc
					.get(litNum);
			for (LitDesc<V, T> desc :
				new LitDesc[] { negLit, posLit }) {
				if (desc.type() == LitType.INDICATOR) {
					if (desc.elimOp() == SPACE.maxOp())
						usesMax = true;
					else if (desc.elimOp() == SPACE.addOp())
						usesSum = true;
					else if (desc.elimOp() == Space.Invalid.INSTANCE) {
						if (desc.type() == LitType.INDICATOR)
							throw new Exception(
									"Unexpected elimination operation "
											+ desc.elimOp().getClass().getName());
					} else
						throw new Exception(
								"Unexpected elimination operation "
										+ desc.elimOp().getClass().getName());
				}
				// Once both operators have been seen the result cannot change, so the scan stops
				// early.
				if (usesMax && usesSum)
					break;
			}
		}
		elimPossibilities = (usesMax && usesSum ? ElimPossibilities.BOTH_SUM_AND_MAX
				: (usesSum ? ElimPossibilities.ALWAYS_SUM
						: ElimPossibilities.ALWAYS_MAX));

		/***********************************************************************
		 * Build table.
		 **********************************************************************/
		String prefix = COMMENT_STRING + DELIMITER;
		// These lines start with "c " but not "cc$", so loadLitsFromFile skips them.
		fout.println("c Following is the literal map:");
		fout.println("c");
		// The order K, S, N, v, V lines, t, T lines, then literals matches what loadLitsFromFile
		// requires.
		fout.println(prefix + COMPILE_KIND_STRING + DELIMITER
				+ elimPossibilities);
		fout.println(prefix + SPACE_STRING + DELIMITER + SPACE);
		fout.println(prefix + NUM_LOGIC_VARS_STRING + DELIMITER + numLogicVars());
		ArrayList<String> varNames = new ArrayList<String>(
				fNameToSrcVar.keySet());
		// Names are sorted so the output does not depend on hash map order.
		Collections.sort(varNames);
		fout.println(prefix + NUM_VARIABLES_STRING + DELIMITER
				+ varNames.size());
		for (String varName : varNames)
			fout.println(prefix + VARIABLE_STRING + DELIMITER + varName
					+ DELIMITER + fSrcVarToNumPos.get(fNameToSrcVar.get(varName)));
		ArrayList<String> tabNames = new ArrayList<String>(
				fNameToSrcTab.keySet());
		Collections.sort(tabNames);
		fout.println(prefix + NUM_TABLES_STRING + DELIMITER
				+ tabNames.size());
		for (String tabName : tabNames)
			fout.println(prefix + TABLE_STRING + DELIMITER + tabName
					+ DELIMITER + fSrcTabToNumPos.get(fNameToSrcTab.get(tabName)));
		// Each logic variable is written as its negative literal, then its positive one.
		for (int logicVar = 1; logicVar <= numLogicVars(); ++logicVar) {
			writeLiteral(-logicVar, fLogicVarToNegLitDesc.get(logicVar),
					fout);
			writeLiteral(logicVar, fLogicVarToPosLitDesc.get(logicVar),
					fout);
		}
		fout.println();

	}

	/**
	 * Checks only the positive literal of each logic variable, and returns them in ascending
	 * order.
	 */
	public ArrayList<Integer> positiveParametersAndConstants() {
		ArrayList<Integer> results = new ArrayList<Integer>();
		for (int i = 1; i <= numLogicVars(); ++i) {
			switch (desc(i).type()) {
			case PARAMETER:
			case CONSTANT:
				results.add(i);
				break;
			default:
				break;
			}
		}
		Collections.sort(results);
		return results;
	}

	public ArrayList<Integer> binaryIndicatorVars() {
		ArrayList<Integer> results = new ArrayList<Integer>();
		for (int[] inds : fSrcVarToInds.values()) {
			// A variable encoded as one logic variable pair, such as {-7, 7}, yields 7.
			if (inds.length == 2 && inds[0] == -inds[1])
				results.add(Math.abs(inds[0]));
		}
		Collections.sort(results);
		return results;
	}

	/**
	 * Collects the positive literals of each evidence variable whatever value was observed; with a
	 * pair {-7, 7}, only 7 is added.
	 */
	public ArrayList<Integer> positiveIndicators(Collection<V> evidence) {
		ArrayList<Integer> litsL = new ArrayList<Integer>();
		for (V var : evidence) {

			/*******************************************************************
			 * Skip to next variable if no information.
			 ******************************************************************/
			int[] lits = fSrcVarToInds.get(var);
			if (lits == null)
				continue;

			/*******************************************************************
			 * Includes only the positive indicator variables.
			 ******************************************************************/
			for (int lit : lits)
				if (lit > 0)
					litsL.add(lit);

		}
		return litsL;
	}

	/**
	 * Converts evidence on source variables to the corresponding logic
	 * literals: the indicator of the observed value and the negations of the
	 * other indicators of the variable.
	 * 
	 * @param evidence
	 *            Evidence mapping source variables to observed positions.
	 * @return Literals corresponding to the evidence.
	 */
	public HashSet<Integer> correspondingLogicEvidence(
			Map<V, Integer> evidence) {

		// Null evidence gives an empty set.
		HashSet<Integer> litsS = new HashSet<Integer>();
		if (evidence == null)
			return litsS;

		for (V var : evidence.keySet()) {

			/*******************************************************************
			 * Skip to next variable if no information.
			 ******************************************************************/
			int[] inds = fSrcVarToInds.get(var);
			if (inds == null)
				continue;

			/*******************************************************************
			 * Add each indicator either as evidence or as its complement.
			 ******************************************************************/
			int indActual = inds[evidence.get(var)];
			// If the observed position has no literal, nothing is added for that variable.
			// Otherwise the observed literal is kept and every other nonzero one is negated.
			// Example: pair {-5, 5} with value 0 adds -5 twice, and the set keeps one copy.
			if (indActual == 0)
				continue;
			for (int complementInd : inds)
				if (complementInd != 0)
					litsS.add(indActual == complementInd? complementInd : -complementInd);

		}

		return litsS;

	}

	public HashMap<V, Integer> correspondingSrcEvidence(int[] literals) throws Exception {

		HashMap<V, Integer> srcEvid = new HashMap<V, Integer>();

		/***********************************************************************
		 * Iterate through the literals.
		 **********************************************************************/
		for (int literal : literals) {

			/*******************************************************************
			 * Skip to next literal if not an indicator.
			 ******************************************************************/
			LitDesc<V, T> desc = desc(literal);
			// Constants and parameters are skipped. In the pair encoding a negative literal is the
			// indicator of the first value, so -5 gives value 0. If two literals name the same
			// variable, the later one wins.
			if (desc.type() != LitType.INDICATOR)
				continue;

			/*******************************************************************
			 * Add value of indicator of literal to evidence.
			 ******************************************************************/
			srcEvid.put(desc.srcVar(), desc.srcVal());

		}

		return srcEvid;

	}

	/**
	 * Same as the array overload, except that HashSet order decides which literal wins when two
	 * name the same variable.
	 */
	public HashMap<V, Integer> correspondingSrcEvidence(
			HashSet<Integer> literals) throws Exception {

		HashMap<V, Integer> srcEvid = new HashMap<V, Integer>();

		/***********************************************************************
		 * Iterate through the literals.
		 **********************************************************************/
		for (int literal : literals) {

			/*******************************************************************
			 * Skip to next literal if not an indicator.
			 ******************************************************************/
			LitDesc<V, T> desc = desc(literal);
			if (desc.type() != LitType.INDICATOR)
				continue;

			/*******************************************************************
			 * Add value of indicator of literal to evidence.
			 ******************************************************************/
			srcEvid.put(desc.srcVar(), desc.srcVal());

		}

		return srcEvid;

	}

	/**
	 * Reads only the K and S header lines of a map file and stops once both are set, so the file
	 * must contain both.
	 */
	public static Pair<ElimPossibilities, Space> readBasicInfo(String litMapFile) throws Exception {

		/***********************************************************************
		 * Reads lines until both the elimination possibilities and the space
		 * have been found.
		 **********************************************************************/
		BufferedReader fin = new BufferedReader(new FileReader(litMapFile));
		Pattern delimPat = Pattern.compile(DELIMITER_PATTERN);
		Pair<ElimPossibilities, Space> pair = new Pair<ElimPossibilities, Space>(null, null);
		try {
			while (true) {

				String line = fin.readLine();
				if (!line.startsWith(COMMENT_STRING + DELIMITER))
					continue;
				String[] tokens = delimPat.split(line.trim());
				String type = tokens[1];

				if (type.equals(COMPILE_KIND_STRING))
					pair.elem0 = ElimPossibilities
							.valueOf(tokens[2]);
				else if (type.equals(SPACE_STRING))
					pair.elem1 = Space.valueOf(tokens[2]);

				if (pair.elem0 != null && pair.elem1 != null)
					break;

			}
		} finally {
			fin.close();
		}

		return pair;

	}

}
