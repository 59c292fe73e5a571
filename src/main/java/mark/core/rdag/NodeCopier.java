package mark.core.rdag;

import java.util.Map;

// Copies a node, given the copies already made for the nodes below it.
public interface NodeCopier {
	
	/**
	 * oCopy already maps every node below o to its copy.
	 */
	Node copy(Node o, Map<Node, Node> oCopy) throws Exception;

}
