/*
 * Parses C2d NNF text into the parallel arrays an Ac is built from. The "nnf" header sizes the
 * arrays; each later node line, in file order, takes the next node index and records its type, its
 * literal or split variable, and its children as node indices. An 'O' line becomes an add or max
 * node according to its split variable's elimination operation in the literal map. The File
 * overload opens a FileReader and delegates.
 */
package mark.inf.ac;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.regex.Pattern;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.inf.core.LitMap;

/**
 * Reads in the NNF format from C2d. Example:
 * 
 * <pre>
 * nnf 7 6 2
 * L -1
 * L 1
 * L -2
 * L 2
 * O 1 2 0 1
 * O 2 2 2 3
 * A 2 4 5
 * </pre>
 * 
 */
public enum AcReaderC2d implements AcReader, CliObject {

	INSTANCE;

	@Override
	public <V, T> Ac read(Reader source, LitMap<V, T> litMap, Space space,
	    boolean allocateInferenceDataStructures) throws Exception {
		final BufferedReader breader =
		    (source instanceof BufferedReader) ? (BufferedReader) source :
		        new BufferedReader(source);

		final Pattern wsPattern = Pattern.compile("\\s+");
		String line = null;
		String[] fields = null;

		int numNodes = -1;
		int numVars = -1;
		int numEdges = -1;

		int nodeNumber = 0;
		int childNumber = 0;

		byte[] nodeToType = null;
		int[] nodeToSplitVarOrLiteral = null;

		int[] nodeToLastEdge = null;
		int[] nodeToChild = null;

		// Reading stops at end of input or once the header is seen and numNodes node lines are
		// stored, so later lines are never read.
		while ((nodeToType == null) || (nodeNumber < nodeToType.length)) {
			line = breader.readLine();
			if (line == null) {
				break;
			}

			/*
			 * Ignore comment lines.
			 */
			if (line.startsWith("c")) {
				// The prefix test runs before trimming, so only lines whose first character is 'c'
				// are skipped as comments.
				continue;
			}

			// Skip lines with no content.
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}

			fields = wsPattern.split(line);
			// Header fields are node count, edge count and variable count; "nnf 7 6 2" gives 7
			// nodes, 6 child slots and 2 variables.
			if (fields[0].equals("nnf")) {
				numNodes = Integer.parseInt(fields[1]);
				numEdges = Integer.parseInt(fields[2]);
				numVars = Integer.parseInt(fields[3]);

				nodeToType = new byte[numNodes];
				nodeToSplitVarOrLiteral = new int[numNodes];
				nodeToLastEdge = new int[numNodes];
				nodeToChild = new int[numEdges];
				continue;
			}

			final char fileNodeType = fields[0].charAt(0);
			// Only sum-like lines carry a split variable in field 1; for "O 1 2 0 1" it is 1,
			// field 2 is the child count 2, and children 0 and 1 start at field 3.
			final int sumVarOrNothing =
			    ((fileNodeType == 'O') || (fileNodeType == NodeType.ADD_CHAR)
			        || (fileNodeType == NodeType.MAX_CHAR)) ? Integer.parseInt(fields[1]) :
			        -1;

			if ((fileNodeType == 'A') || (fileNodeType == NodeType.MULT_CHAR)) {
				nodeToType[nodeNumber] = NodeType.MULT_ORDINAL;
				// Multiply lines skip field 1, the child count, and take every later field as a
				// child.
				for (int cfield = 2; cfield < fields.length; cfield++) {
					nodeToChild[childNumber++] = Integer.parseInt(fields[cfield]);
				}
			} else if (((fileNodeType == 'O') && (litMap.desc(sumVarOrNothing)
			    .elimOp() == space.addOp())) || (fileNodeType == NodeType.ADD_CHAR)) {
				nodeToType[nodeNumber] = NodeType.ADD_ORDINAL;
				nodeToSplitVarOrLiteral[nodeNumber] = sumVarOrNothing;
				for (int cfield = 3; cfield < fields.length; cfield++) {
					nodeToChild[childNumber++] = Integer.parseInt(fields[cfield]);
				}
			} else if (((fileNodeType == 'O') && (litMap.desc(sumVarOrNothing)
			    .elimOp() == space.maxOp())) || (fileNodeType == NodeType.MAX_CHAR)) {
				nodeToType[nodeNumber] = NodeType.MAX_ORDINAL;
				nodeToSplitVarOrLiteral[nodeNumber] = sumVarOrNothing;
				for (int cfield = 3; cfield < fields.length; cfield++) {
					nodeToChild[childNumber++] = Integer.parseInt(fields[cfield]);
				}
			} else if ((fileNodeType == 'L')
			    || (fileNodeType == NodeType.LITERAL_CHAR)) {
				nodeToType[nodeNumber] = NodeType.LITERAL_ORDINAL;
				nodeToSplitVarOrLiteral[nodeNumber] = Integer.parseInt(fields[1]);
			} else {
				breader.close();
				throw new Exception("Unknown node type!");
			}
			// Stores the running child total, so a node's children sit after the previous node's
			// total up to this one; the example's last line ends at 6.
			nodeToLastEdge[nodeNumber++] = childNumber;
		}
		breader.close();

		return new Ac(
		    space,
		    numVars,
		    nodeToLastEdge.length,
		    nodeToType,
		    nodeToSplitVarOrLiteral,
		    nodeToLastEdge,
		    nodeToChild,
		    allocateInferenceDataStructures);
	}

	@Override
	public <V, T> Ac read(File source, LitMap<V, T> litMap, Space space,
	    boolean allocateInferenceDataStructures) throws Exception {
		final FileReader reader = new FileReader(source);
		try {
			return read(reader, litMap, space, allocateInferenceDataStructures);
		} finally {
			reader.close();
		}
	}
}
