/*
 * Extends the node and edge counts with a maximum cluster size and a score type that decides how
 * two counts rank. equals and compareTo look only at the one figure the receiver's score type
 * selects, so counts that differ elsewhere can still be equal. fillInfo and info export every
 * figure into an Info record under fixed keys.
 */
package mark.inf.be;

import java.math.BigInteger;

import mark.core.shell.Info;
import mark.inf.ac.RdagBigCounts;

public class BeCounts extends RdagBigCounts implements Comparable<BeCounts> {

  public enum ScoreType {
	NODES,
	EDGES,
	MAX_CLUSTER
  }

  public final BigInteger maxCluster;
  public final ScoreType scoreType;

  public BeCounts(BigInteger numNodesLeaf, BigInteger numNodesOr, BigInteger numNodesAnd,
			BigInteger numEdgesOr, BigInteger numEdgesAnd, BigInteger maxCluster, ScoreType scoreType) {
	super(numNodesLeaf, numNodesOr, numNodesAnd, numEdgesOr, numEdgesAnd);
	this.maxCluster = maxCluster;
	this.scoreType = scoreType;
  }

  @Override
  public boolean equals(Object o) {
	if (o == this)
	  return true;
	else if (!(o instanceof BeCounts))
	  return false;

	BeCounts counts = (BeCounts) o;
	// Switches on this object's score type only, so a.equals(b) can differ from b.equals(a) when
	// the two score types differ.
	switch (scoreType) {
	case NODES:
	  return numNodes.equals(counts.numNodes);
	case EDGES:
	  return numEdges.equals(counts.numEdges);
	case MAX_CLUSTER:
	  return maxCluster.equals(counts.maxCluster);
	default:
	  throw new Error("Should never get here");
	}
  }

  /**
   * Orders by the selected figure alone, e.g. with NODES a count of 9 total nodes sorts before 12
   * whatever the edges or cluster size.
   */
  public int compareTo(BeCounts counts) {
	switch(scoreType) {
	case NODES:
	  return numNodes.compareTo(counts.numNodes);
	case EDGES:
	  return numEdges.compareTo(counts.numEdges);
	case MAX_CLUSTER:
	  return maxCluster.compareTo(counts.maxCluster);
	default:
	  throw new Error("Should never get here");
	}
  }

  @Override
	public String toString() {
	  return "numNodesLeaf=" + numNodesLeaf + " numNodesOr=" + numNodesOr
			+ " numNodesAnd=" + numNodesAnd + " numNodesTotal="
			+ numNodes + " numEdgesOr=" + numEdgesOr + " numEdgesAnd="
			+ numEdgesAnd + " numEdgesTotal=" + numEdges
			+ " maxCluster=" + maxCluster;
	}

  /**
   * Adds eight entries in a fixed order, including the derived node and edge totals; exceptions
   * from Info.add propagate.
   */
  public void fillInfo(Info info) throws Exception {
	info.add("numNodesLeaf", "Number of Leaf Nodes", numNodesLeaf);
	info.add("numNodesOr", "Number of OR Nodes", numNodesOr);
	info.add("numNodesAnd", "Number of AND Nodes", numNodesAnd);
	info.add("numNodesTotal", "Number of Total Nodes", numNodes);
	info.add("numEdgesOr", "Number of OR Edges", numEdgesOr);
	info.add("numEdgesAnd", "Number of AND Edges", numEdgesAnd);
	info.add("numEdgesTotal", "Number of Total Edges", numEdges);
	info.add("maxCluster", "Maximum Cluster Size", maxCluster);
  }
  
  /**
   * Builds a fresh Info on each call and fills it through fillInfo.
   */
  public Info info() throws Exception {
	Info info = new Info();
	fillInfo(info);
	return info;
  }

}
