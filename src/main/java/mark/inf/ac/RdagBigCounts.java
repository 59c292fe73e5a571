/*
 * Holds arbitrary-precision counts of leaf, OR and AND nodes and of OR and AND edges, plus node
 * and edge totals derived once at construction. All fields are final, so the totals stay
 * consistent with their parts.
 */
package mark.inf.ac;

import java.math.BigInteger;

public class RdagBigCounts {

  public final BigInteger numNodesLeaf;
  public final BigInteger numNodesOr;
  public final BigInteger numNodesAnd;
  public final BigInteger numEdgesOr;
  public final BigInteger numEdgesAnd;
  public final BigInteger numNodes;
  public final BigInteger numEdges;

  public RdagBigCounts(BigInteger numNodesLeaf, BigInteger numNodesOr, BigInteger numNodesAnd,
			BigInteger numEdgesOr, BigInteger numEdgesAnd) {
	this.numNodesLeaf = numNodesLeaf;
	this.numNodesOr = numNodesOr;
	this.numNodesAnd = numNodesAnd;
	this.numEdgesOr = numEdgesOr;
	this.numEdgesAnd = numEdgesAnd;
	// Leaves count toward the node total, e.g. 2 leaves, 3 OR and 4 AND nodes give 9; edges have
	// only OR and AND parts.
	this.numNodes = numNodesLeaf.add(numNodesOr).add(numNodesAnd);
	this.numEdges = numEdgesOr.add(numEdgesAnd);
  }

  @Override
  public boolean equals(Object obj) {
	if (this == obj)
	  return true;
	// The instanceof test lets a subclass instance equal a plain instance holding the same counts.
	if (!(obj instanceof RdagBigCounts))
	  return false;

	RdagBigCounts counts = (RdagBigCounts) obj;
	return numNodesLeaf.equals(counts.numNodesLeaf)
		  && numNodesOr.equals(counts.numNodesOr)
		  && numNodesAnd.equals(counts.numNodesAnd)
		  && numEdgesOr.equals(counts.numEdgesOr)
		  && numEdgesAnd.equals(counts.numEdgesAnd)
		  && numNodes.equals(counts.numNodes)
		  && numEdges.equals(counts.numEdges);
  }

}
