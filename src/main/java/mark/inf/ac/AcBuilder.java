package mark.inf.ac;

import java.util.Arrays;

import mark.core.math.Space;
import mark.core.util.Hash;
import mark.inf.core.LitMap;

/**
 * Builds an AC one node at a time. Allows for node hashing so that redundant
 * nodes are not added.
 *
 * @param <V>
 *            Type of variables in the AC
 * @param <T>
 *            Type of tags associated with the variables.
 */
public final class AcBuilder<V, T> {

	/**
	 * <p>
	 * We use 21 bytes per node. 1 byte for the type and 5 ints.
	 */
	public static long BYTES_PER_NODE = 21L;

	/** What the literals represent. */
	private LitMap<V, T> fLitMap;

	/** The number of creation request made so far. */
	private int fNumCreationRequests;

	/** The number of nodes created so far. */
	private int fNumCreations;

	/** The number of collisions that have happened. */
	private int fNumCollisions;

	/** Maps AC node to its type. */
	private byte[] fNodeToType;

	/** Maps AC node to its literal or split variable. */
	private int[] fNodeToLiteralOrSplitVar;

	/** Maps AC node to its creation constant (hi or low), if a constant node. */
	private int[] fNodeToConstantLo;

	/** Maps AC node to its creation constant (hi or low), if a constant node. */
	private int[] fNodeToConstantHi;

	/** Maps AC node to its lo/hi creation child, if a gate node. */
	private int[] fNodeToChildLo;

	/** Maps AC node to its lo/hi creation child, if a gate node. */
	private int[] fNodeToChildHi;

	/**
	 * During creation, stores the collision list to be used by hash functions.
	 * The first fNodeToType.length ints map hashes to nodes. After that, they
	 * map nodes to nodes.
	 */
	private int[] fCollisionList;

	/*********************** Accessors/Mutators ***************************/

	public final LitMap<V, T> litMap() {
		return fLitMap;
	}

	/** The number of creation request made so far. */
	public final int numCreationRequests() {
		return fNumCreationRequests;
	}

	/** The number of nodes created so far. */
	public final int numCreatedNodes() {
		return fNumCreations;
	}

	/** The number of collisions that have happened. */
	public final int numCollisions() {
		return fNumCollisions;
	}

	/** Whether the builder has been finished or not. */
	public final boolean finished() {
		return fNodeToType == null;
	}

	/**
	 * Rebuilds the double from its two halves. The low half is masked so that its sign bit does
	 * not spread into the high 32 bits; for example, lo = -1 must add 0xFFFFFFFF, not
	 * 0xFFFFFFFFFFFFFFFF.
	 */
	private final double constant(final int node) throws Exception {
		final long val =
		    ((long) fNodeToConstantHi[node] << 32) | (0xFFFFFFFFL & fNodeToConstantLo[node]);
		return Double.longBitsToDouble(val);
	}

	/**
	 * Stores the raw bits split across two ints. Lookups compare with ==, so 0.0 and -0.0 share
	 * one node and NaN never matches an existing node.
	 */
	private final void setConstant(final int node, final double constant) {
		final long val = Double.doubleToRawLongBits(constant);
		fNodeToConstantHi[node] = (int) (val >>> 32);
		fNodeToConstantLo[node] = (int) val;
	}

	/**
	 * Hash value into a valid index.
	 */
	private final int hash(int val) {
		// Negating Integer.MIN_VALUE leaves it negative, so the second check maps that value to 0.
		// The result is always in [0, fNodeToType.length).
		if (val < 0) {
			val *= -1;
		}
		if (val < 0) {
			val = 0;
		}
		return val % fNodeToType.length;
	}

	/**
	 * Add a new node to the collision list.
	 */
	private final void addNodeToCollisionList(final int node, final int hash) {
		// Add ourself to the head of the list of nodes with our hash.
		fCollisionList[fNodeToType.length + node] = fCollisionList[hash];
		fCollisionList[hash] = node;
	}

	/**
	 * The first collisions for the specific hashed value.
	 */
	private final int firstCollision(final int hash) {
		return fCollisionList[hash];
	}

	/**
	 * Get the next collision in the collision chain.
	 */
	private final int nextCollision(final int node) {

		// A value of -1 ends the chain; node ids start at 0.
		return fCollisionList[fNodeToType.length + node];
	}

	/**
	 * Start creating an AC.
	 *
	 * @param numNodes
	 *            The number of nodes in the AC we will create.
	 */
	public AcBuilder(final int numNodes, final LitMap<V, T> litMap) {
		fLitMap = litMap;
		fNumCreations = 0;
		fNumCreationRequests = 0;
		fNumCollisions = 0;
		fNodeToType = new byte[numNodes];
		fNodeToLiteralOrSplitVar = new int[numNodes];
		fNodeToConstantLo = new int[numNodes];
		fNodeToConstantHi = new int[numNodes];

		// A node is either a constant or a gate, never both, so child links share storage with the
		// constant halves. The type byte decides how the two ints are read. This sharing is why
		// BYTES_PER_NODE counts only 5 ints.
		fNodeToChildLo = fNodeToConstantLo;
		fNodeToChildHi = fNodeToConstantHi;

		/*
		 * This allocates twice the size so that we can map both from hash to
		 * node and from node to next node for the collision list.
		 */
		fCollisionList = new int[2 * numNodes];
		// -1 marks an empty bucket or chain end, because 0 is a valid node.
		Arrays.fill(fCollisionList, -1);
	}

	/*********************** Querying *************************/

	public final boolean isConstant(final int node) {
		return fNodeToType[node] == NodeType.CONSTANT_ORDINAL;
	}

	public final boolean isLiteral(final int node) {
		return fNodeToType[node] == NodeType.LITERAL_ORDINAL;
	}

	public final boolean isMultiply(final int node) {
		return fNodeToType[node] == NodeType.MULT_ORDINAL;
	}

	public final boolean isAdd(final int node) {
		return fNodeToType[node] == NodeType.ADD_ORDINAL;
	}

	public final boolean isMax(final int node) {
		return fNodeToType[node] == NodeType.MAX_ORDINAL;
	}

	public int createConstantNode(final double constant) throws Exception {
		if (this.finished()) {
			throw new Exception("Cannot invoke when finished!");
		}

		fNumCreationRequests++;
		final int hash = this.hash(Hash.doubleHash(constant));

		int node = firstCollision(hash);
		while (node != -1) {
			// Counts every chain entry inspected, including the one that matches.
			fNumCollisions++;
			if (isConstant(node)) {
				if (constant(node) == constant) {
					return node;
				}
			}

			node = nextCollision(node);
		}

		// Node ids are handed out in creation order, and numNodes bounds how many distinct nodes
		// can be created. Children therefore always have lower ids than the nodes that use them.
		fNodeToType[fNumCreations] = NodeType.CONSTANT_ORDINAL;
		setConstant(fNumCreations, constant);
		addNodeToCollisionList(fNumCreations, hash);
		return fNumCreations++;
	}

	public int createLiteralNode(final int literal) throws Exception {
		if (this.finished()) {
			throw new Exception("Cannot invoke when finished!");
		}

		fNumCreationRequests++;
		final int hash = this.hash(literal);

		int node = firstCollision(hash);
		while (node != -1) {
			fNumCollisions++;
			if (isLiteral(node)) {
				if (fNodeToLiteralOrSplitVar[node] == literal) {
					return node;
				}
			}

			node = nextCollision(node);
		}

		fNodeToType[fNumCreations] = NodeType.LITERAL_ORDINAL;
		fNodeToLiteralOrSplitVar[fNumCreations] = literal;
		addNodeToCollisionList(fNumCreations, hash);
		return fNumCreations++;
	}

	public int createMultiplyNode(final int childALo, final int childBHi)
	    throws Exception {

		if (this.finished()) {
			throw new Exception("Cannot invoke when finished!");
		}

		final int childA;
		final int childB;
		// Orders the children so that (a, b) and (b, a) hash and compare alike, because
		// multiplication is commutative.
		if (childALo > childBHi) {
			childA = childBHi;
			childB = childALo;
		} else {
			childA = childALo;
			childB = childBHi;
		}

		final boolean leftIsLeaf = isConstant(childA);
		final boolean rightIsLeaf = isConstant(childB);

		// A child that is not constant is passed to the checks below as NaN.
		final double leftVal = leftIsLeaf ? constant(childA) : Double.NaN;
		final double rightVal = rightIsLeaf ? constant(childB) : Double.NaN;

		// A zero child absorbs the product and the zero node itself is returned. A one child is
		// dropped and the other child returned. Either way no node is created and no request is
		// counted.
		if (fLitMap.SPACE.encodeOp().isZero(leftVal)) {
			return childA;
		}
		if (fLitMap.SPACE.encodeOp().isOne(leftVal)) {
			return childB;
		}
		if (fLitMap.SPACE.encodeOp().isZero(rightVal)) {
			return childB;
		}
		if (fLitMap.SPACE.encodeOp().isOne(rightVal)) {
			return childA;
		}

		// Two constant children fold into one constant node, which is itself deduplicated.
		if (leftIsLeaf && rightIsLeaf) {
			return createConstantNode(fLitMap.SPACE.multOp().apply(leftVal,
			    rightVal));
		} else {
			fNumCreationRequests++;
			final int hash = hash(Hash.djb2TwoInts(childA, childB));

			int node = firstCollision(hash);
			while (node != -1) {
				fNumCollisions++;

				if (isMultiply(node)) {
					if (fNodeToChildLo[node] == childA) {
						if (fNodeToChildHi[node] == childB) {
							return node;
						}
					}
				}

				node = nextCollision(node);
			}

			fNodeToType[fNumCreations] = NodeType.MULT_ORDINAL;
			fNodeToChildLo[fNumCreations] = childA;
			fNodeToChildHi[fNumCreations] = childB;
			addNodeToCollisionList(fNumCreations, hash);
			return fNumCreations++;

		}

	}

	public int createElimNode(final int childALo, final int childBHi,
	    final Space.BinaryOp childOp, final int splitVar) throws Exception {
		if (this.finished()) {
			throw new Exception("Cannot invoke when finished!");
		}

		// The operation must be the space's own add or max instance; the comparison is by
		// reference.
		if ((childOp != fLitMap.SPACE.addOp()) && (childOp != fLitMap
		    .SPACE.maxOp())) {
			throw new Exception("Invalid elimination operation!");
		}

		final int childA;
		final int childB;
		if (childALo > childBHi) {
			childA = childBHi;
			childB = childALo;
		} else {
			childA = childALo;
			childB = childBHi;
		}

		final boolean leftIsLeaf = isConstant(childA);
		final boolean rightIsLeaf = isConstant(childB);

		final double leftVal = leftIsLeaf ? constant(childA) : Double.NaN;
		final double rightVal = rightIsLeaf ? constant(childB) : Double.NaN;

		// A zero child is dropped and the other child is returned as is.
		if (fLitMap.SPACE.encodeOp().isZero(leftVal)) {
			return childB;
		}
		if (fLitMap.SPACE.encodeOp().isZero(rightVal)) {
			return childA;
		}

		if (leftIsLeaf && rightIsLeaf) {
			return createConstantNode(childOp.apply(leftVal, rightVal));
		} else {

			fNumCreationRequests++;
			final int hash = hash(Hash.djb2TwoInts(childA, childB));

			int node = firstCollision(hash);
			while (node != -1) {
				fNumCollisions++;
				// Add and max nodes over the same children stay separate because the node type
				// must also match.
				if (((fLitMap.SPACE.addOp() == childOp) ? isAdd(node) :
				    isMax(node))) {
					if (fNodeToChildLo[node] == childA) {
						if (fNodeToChildHi[node] == childB) {
							if (fNodeToLiteralOrSplitVar[node] == splitVar) {
								return node;
							} else {
								// A mismatch does not stop the search. If no other entry matches,
								// a new node is created with this split var.
								System.err.println("Unexpected: children same but split var not!");
							}
						}
					}
				}
				node = nextCollision(node);
			}
			fNodeToType[fNumCreations] = ((childOp == fLitMap.SPACE.addOp()) ?
			    NodeType.ADD_ORDINAL : NodeType.MAX_ORDINAL);
			fNodeToChildLo[fNumCreations] = childA;
			fNodeToChildHi[fNumCreations] = childB;
			fNodeToLiteralOrSplitVar[fNumCreations] = splitVar;
			addNodeToCollisionList(fNumCreations, hash);
			return fNumCreations++;
		}
	}

	/**
	 * Whether the node is connected to the root.
	 */
	private final boolean isConnected(final int node) throws Exception {
		// Bit 0x40 flags reachability, so type ordinals must not use that bit.
		return (fNodeToType[node] & 0x40) != 0;
	}

	/**
	 * The correct finished type.
	 */
	private final byte finishedType(final int node) {
		// Clears only bit 0x40, giving back the plain ordinal.
		return (byte) (fNodeToType[node] & 0xBF);
	}

	/**
	 * Augment the node type with a bit for whether the node is connected to the
	 * root. The root should be reached with a DFS (since any node not in that
	 * traversal is not important.
	 */
	private final void augmentTypeWithConnectedBit(final int node)
	    throws Exception {
		// Already flagged nodes return at once, so shared subgraphs are walked only once.
		if (isConnected(node)) {
			return;
		}

		final NodeType nt = NodeType.ordinalToType(fNodeToType[node]);
		if (nt.internal()) {
			augmentTypeWithConnectedBit(fNodeToChildLo[node]);
			augmentTypeWithConnectedBit(fNodeToChildHi[node]);
		}

		// Set the flag; we have been visited.
		fNodeToType[node] |= 0x40;
	}

	/**
	 * Finish building the AC by compacting it and returning it.
	 *
	 * @param root
	 *            The index of the root.
	 * @param smallEncoding
	 *            Whether to shrink the encoding for the compressed AC.
	 * @param allocateInferenceDataStructures
	 *            Passed through to the created AC.
	 * @return The compacted AC.
	 */
	public Ac finish(final int root, final boolean smallEncoding,
	    final boolean allocateInferenceDataStructures) throws Exception {
		if (this.finished()) {
			throw new Exception("Cannot invoke when finished!");
		}

		/*
		 * Augment the node type with the DFS-reachability bit. Note that only
		 * DFS-reachable bits are included in the compacted AC.
		 */
		augmentTypeWithConnectedBit(root);

		/*
		 * After figuring out the reachibility, fNodeToConstantHi is reused to map
		 * old node numbers to new ones and the collision list is reused to hold
		 * the renumbered children.
		 */
		int newNodeNumber = 0;
		int newChildNumber = 0;
		int[] collisionList = fCollisionList;
		final int[] nodeToConstantHi = fNodeToConstantHi;
		// Nothing above root can be reached, since children have lower ids. Going upward means
		// each child's new number is already stored when its parent is reached. The old-to-new
		// entry for n reuses n's own hi slot, which is not read again. In-place writes are allowed
		// because newNodeNumber <= n and newChildNumber <= 2n.
		for (int n = 0; n <= root; n++) {

			if (!isConnected(n)) {
				continue;
			}

			byte ft = finishedType(n);
			if (ft == NodeType.CONSTANT_ORDINAL) {
				// Constants become constant literals, so the finished AC holds no CONSTANT nodes.
				fNodeToType[newNodeNumber] = NodeType.LITERAL_ORDINAL;
				fNodeToLiteralOrSplitVar[newNodeNumber] =
				    fLitMap.createConstantLiterals(false, Space.Invalid.INSTANCE,
				        new double[] { constant(n) })[0];
			} else if (ft == NodeType.LITERAL_ORDINAL) {
				fNodeToType[newNodeNumber] = NodeType.LITERAL_ORDINAL;

				fNodeToLiteralOrSplitVar[newNodeNumber] = fNodeToLiteralOrSplitVar[n];
			} else {
				// Store the children under their new node numbers.
				collisionList[newChildNumber++] = nodeToConstantHi[fNodeToChildLo[n]];
				collisionList[newChildNumber++] = nodeToConstantHi[fNodeToChildHi[n]];

				fNodeToType[newNodeNumber] = ft;
				fNodeToLiteralOrSplitVar[newNodeNumber] = fNodeToLiteralOrSplitVar[n];
			}
			nodeToConstantHi[n] = newNodeNumber++;
		}
		fNodeToChildHi = null;
		fNodeToChildLo = null;
		fNodeToConstantLo = null;
		fNodeToConstantHi = null;
		fCollisionList = null;

		int[] nodeToChild;
		byte[] nodeToType;
		int[] nodeToSplitVarOrLiteral;

		// Without this, the arrays keep their builder lengths and the tail past the last node goes
		// unused.
		if (smallEncoding) {
			nodeToChild = new int[newChildNumber];
			System.arraycopy(collisionList, 0, nodeToChild, 0, nodeToChild.length);
			collisionList = nodeToChild;

			nodeToType = new byte[newNodeNumber];
			System.arraycopy(fNodeToType, 0, nodeToType, 0, nodeToType.length);
			fNodeToType = nodeToType;

			nodeToSplitVarOrLiteral = new int[newNodeNumber];
			System.arraycopy(fNodeToLiteralOrSplitVar, 0, nodeToSplitVarOrLiteral,
			    0, nodeToSplitVarOrLiteral.length);
			fNodeToLiteralOrSplitVar = nodeToSplitVarOrLiteral;
		}

		// Compute the cumulative child count after each node.
		int numChildren = 0;
		// Each entry holds the end index of that node's children; the start is the previous entry,
		// or 0. For example, types L, L, MULT give [0, 0, 2].
		final int[] nodeToLastEdge = new int[newNodeNumber];
		for (int n = 0; n < nodeToLastEdge.length; n++) {
			if (NodeType.ordinalToType(fNodeToType[n]).internal()) {
				numChildren += 2;
			}
			nodeToLastEdge[n] = numChildren;
		}

		final Ac rval = new Ac(
		    fLitMap.SPACE,
		    fLitMap.numLogicVars(),
		    newNodeNumber,
		    fNodeToType,
		    fNodeToLiteralOrSplitVar,
		    nodeToLastEdge,
		    collisionList,
		    allocateInferenceDataStructures);
		// From here on finished() is true and every builder call throws.
		fNodeToType = null;
		fNodeToLiteralOrSplitVar = null;

		return rval;
	}

}
