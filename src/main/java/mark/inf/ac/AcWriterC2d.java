/*
 * Prints an Ac in the C2d NNF layout the C2d reader parses: a name comment line, an "nnf" header
 * of node, edge and variable counts, then one line per node in index order with children given as
 * node indices. The Mapper overload uses only the mapper's name.
 */
package mark.inf.ac;

import java.io.PrintWriter;

/**
 * Writes out an AC object in the C2d format.
 */
public enum AcWriterC2d implements AcWriter {
	INSTANCE;

	@Override
	public <V, T> void write(Ac ac, final AcWriter.Mapper<V, T> mapper,
	    final PrintWriter writer) throws Exception {
		write(ac, mapper.name(), writer);
	}

	/**
	 * Write the in C2d format. Number format not changed.
	 */
	public <V, T> void write(Ac ac, String name, final PrintWriter writer)
	    throws Exception {

		// The name goes on a comment line.
		writer.println("cc " + name);
		writer.println("nnf "
		    + ac.numNodes()
		    + " "
		    + ac.numEdges()
		    + " "
		    + ac.numVars());

		for (int n = 0; n < ac.numNodes(); n++) {
			final NodeType type = ac.type(n);

			switch (type) {
				case CONSTANT:
					throw new Exception("Don't know how to write constant!");
				case LITERAL:
					writer.print(NodeType.LITERAL.character());
					writer.print(' ');
					writer.println(ac.literal(n));
					break;
				case MULT:
				case ADD:
				case MAX:
					writer.print(type.character());
					writer.print(' ');
					// Elimination nodes put the split variable before the child count, matching
					// the reader, which takes children from field 3 of such lines.
					if (type.isElim()) {
						writer.print(ac.splitVar(n));
						writer.print(' ');
					}
					writer.print(ac.numOutgoingEdges(n));
					for (int e = ac.first(n); e < ac.last(n); e++) {
						final int target = ac.nthEdgeTarget(e);
						writer.print(" ");
						writer.print(target);
					}
					writer.println();
					break;

				default:
					// Skip.
			}
		}
	}
}
