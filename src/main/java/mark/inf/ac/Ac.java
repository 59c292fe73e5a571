/*
 * Stores an arithmetic circuit as flat arrays: nodes are numbered with the root last, and each
 * node's out-edges fill a contiguous slice of the edge array that ends where the next node's slice
 * begins. The constructor builds signed-literal lookup tables from those arrays. All per-node
 * inference values live in a Calculator chosen by the circuit's space. Inference structures must
 * be allocated, and assertEvidence must run, before any value, partial, count or instantiation
 * query. Each query checks the matching availability flag and throws if that result was not
 * computed by the last assertEvidence.
 */
package mark.inf.ac;

import java.math.BigInteger;
import java.util.Arrays;

import mark.core.math.Space;
import mark.inf.core.Evidence;

/**
 * Arithmetic circuit
 */
public class Ac {
    /**
     * Selects which Calculator implementation is built, and evidence passed to assertEvidence must
     * be in the same space.
     */
    public final Space SPACE;
    private final int fNumVars;
    protected final int fNumNodes;
    private final byte[] fNodeToType;           // node -> type
    private final int[] fNodeToLit;             // node -> literal
    protected final int[] fNodeToSplitVar;      // node -> {split var}
    protected final int[] fNodeToLastEdge;      // node -> +1 last exclusive edge index
    protected final int[] fEdgeToTailNode;      // edge -> tail (target) node index
    private final int[] fVarToNegLitNode;       // var -> negative literal node, or -1
    private final int[] fVarToPosLitNode;       // var -> positive literal node or -1
    
    private boolean fEvaluationResultsAvailable; // the following are set by assertEvidence
    private boolean fDifferentiationResultsAvailable;
    private boolean fCountingResultsAvailable;
    private boolean fInstantiationResultsAvailable;
    /**
     * Null until allocateInferenceDataStructures runs. It holds every per-node result that the
     * query methods read.
     */
    private Calculator fCalculator;
    
    public Ac(
            Space space,
            int numVars,
            int numNodes,
            byte[] nodeToType,
            int[] nodeToLit,
            int[] nodeToLastEdge,
            int[] edgeToTailNode,
            boolean allocateInferenceDataStructures) throws Exception {
        SPACE = space;
        fNumVars = numVars;
        fNumNodes = numNodes;
        fNodeToType = nodeToType;
        fNodeToLit = nodeToLit;
        fNodeToLastEdge = nodeToLastEdge;
        // The split-variable array is the same array object as the literal array, so splitVar(n)
        // always returns literal(n).
        fNodeToSplitVar = nodeToLit;
        fEdgeToTailNode = edgeToTailNode;
        
        // Sized numVars + 1 so that a literal's absolute value indexes the table directly. A slot
        // that stays -1 means the circuit has no literal node of that sign for that variable.
        fVarToNegLitNode = new int[numVars + 1];
        fVarToPosLitNode = new int[numVars + 1];
        Arrays.fill(fVarToNegLitNode, -1);
        Arrays.fill(fVarToPosLitNode, -1);
        
        // Scans from the root down to node 0. If two nodes carry the same literal, the lower index
        // is written last and wins.
        for (int node = root(); node >= 0; node--)
            if (type(node) == NodeType.LITERAL) {
                int lit = fNodeToLit[node];
                (lit < 0 ? fVarToNegLitNode : fVarToPosLitNode)[Math.abs(lit)] = node;
            }
        
        fEvaluationResultsAvailable = false;
        fDifferentiationResultsAvailable = false;
        fInstantiationResultsAvailable = false;
        fCountingResultsAvailable = false;
        fCalculator = null;
        if (allocateInferenceDataStructures)
            allocateInferenceDataStructures();
    }
    
    /**
     * Allocate data structures needed for evidence assert and query
     */
    public void allocateInferenceDataStructures() throws Exception {
        // Clears the availability flags first, so results from a discarded calculator are never
        // reported as available.
        freeInferenceDataStructures();
        // A space with no case here leaves fCalculator null, because the call above has already
        // cleared it.
        switch (SPACE) {
            case NORMAL:
                fCalculator = new CalculatorNormal(
                        fNumNodes, fNodeToType, fNodeToLit, fNodeToLastEdge, fEdgeToTailNode, null);
                break;
            case LOG_E:
                fCalculator = new CalculatorLogE(
                        fNumNodes, fNodeToType, fNodeToLit, fNodeToLastEdge, fEdgeToTailNode, null);
                break;
        }
    }
    
    /**
     * Free data structures needed for evidence assert and query
     */
    public void freeInferenceDataStructures() {
        fEvaluationResultsAvailable = false;
        fDifferentiationResultsAvailable = false;
        fInstantiationResultsAvailable = false;
        fCountingResultsAvailable = false;
        fCalculator = null;
    }
    
    /**
     * @return R-DAG big counts of this AC.
     */
    public RdagBigCounts calculateBigCounts() {
        int numLeaves = 0;
        int numSums = 0;
        int numProducts = 0;
        int sumEdges = 0;
        int productEdges = 0;
        
        // ADD and MAX nodes both count as sums. A node type with no case here adds nothing to any
        // tally.
        for (int node = 0; node < numNodes(); node++) {
            switch (type(node)) {
                case CONSTANT:
                case LITERAL:
                    numLeaves += 1;
                    break;
                case ADD:
                case MAX:
                    numSums += 1;
                    sumEdges += numOutgoingEdges(node);
                    break;
                case MULT:
                    numProducts += 1;
                    productEdges += numOutgoingEdges(node);
                    break;
            }
        }
        
        // The tallies are plain ints and are only wrapped as BigInteger at the end.
        return new RdagBigCounts(
                BigInteger.valueOf(numLeaves),
                BigInteger.valueOf(numSums),
                BigInteger.valueOf(numProducts),
                BigInteger.valueOf(sumEdges),
                BigInteger.valueOf(productEdges));
    }
    
    /**
     * Total number of nodes
     * @return number of nodes
     */
    public final int numNodes() {return fNumNodes;}
    
    /**
     * Total number of edges
     * @return number of edges
     */
    public final int numEdges() {return fNodeToLastEdge[root()];}
    
    /**
     * Edge's target node
     * @param i edge
     * @return target node of edge {@code i}
     */
    public final int nthEdgeTarget(int i) {return fEdgeToTailNode[i];}

    /**
     * Root node of DAG.
     * @return 
     */
    public final int root() {return fNumNodes - 1;}

    /**
     * @param n node index
     * @return true if {@code n} is a sink (has no out-edges)
     */
    public final boolean isSink(int n) {
        // Out-edges of n run from first(n), which is the previous node's last or 0 for node 0, up
        // to last(n) exclusive. For example, with last-edge array {0, 0, 2}, nodes 0 and 1 are
        // sinks and node 2 owns edges 0 and 1.
        return first(n) == last(n);
    }
    
    /**
     * @param n node index
     * @return number of out-edges
     */
    public final int numOutgoingEdges(int n) {
        // Using the same example, node 2 gives 2 - 0 = 2 out-edges.
        return last(n) - first(n);
    }
    
    /**
     * First index for node's out-edges.
     * @param node
     * @return 
     */
    public final int first(int node) {return (node == 0) ? 0 : fNodeToLastEdge[node - 1];}

    /**
     * Index after last node's out-edge.
     * @param node
     * @return 
     */
    public final int last(int node) {return fNodeToLastEdge[node];}

    // %%%%%%%%%%%% Leaf node fetches %%%%%%%%%%%%%%%%
    
    public final int numVars() {return fNumVars;}
    
    /**
     * The stored byte is decoded to a NodeType through its ordinal.
     */
    public final NodeType type(int n) {return NodeType.ordinalToType(fNodeToType[n]);}
    
    public final Space space() {return SPACE;}
    
    public final int literal(int n) {return fNodeToLit[n];}
    
    /**
     * A negative literal w is looked up by its variable -w in the negative table. The result is -1
     * when no such literal node exists.
     */
    public final int literalToNode(int w) {
        return (w < 0) ? fVarToNegLitNode[-w] : fVarToPosLitNode[w];
    }

    public final int splitVar(int n) {return fNodeToSplitVar[n];}
    
    // %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
    
    
    // ############ ASSERTING EVIDENCE
    
    /**
     * Assert evidence (evaluate), then optionally calculate secondary results:
     * (1) differentiation (partials, marginals, posteriors)
     * (2) instantiation
     * (3) counts
     * @param e evidence
     * @param d differentiation results
     * @param i instantiation results
     * @param c counting results
     * @throws java.lang.Exception circuit, evidence calc space mismatch
     */
    public void assertEvidence(
            Evidence e,
            boolean d,
            boolean i,
            boolean c
            ) throws Exception {
        // The space check comes before any calculator work, so mismatched evidence leaves earlier
        // results untouched. This line reads fCalculator, so inference structures must already be
        // allocated.
        if (e.SPACE != fCalculator.SPACE)
            throw new Exception("Evidence is in " + e.SPACE.name() +
                    "space; AC is in " + fCalculator.SPACE.name() + " space!");
        
        // Evaluation always runs. The optional steps follow in a fixed order: differentiate, then
        // instantiate, then count.
        fCalculator.evaluate(e);
        
        if (d)
            fCalculator.differentiate();
        
        if (i)
            fCalculator.instantiate();
        
        if (c)
            fCalculator.count();
        
        // The flags are set only after every requested step returns. Each call overwrites all four
        // flags, so asking for fewer results than last time marks the others unavailable.
        fEvaluationResultsAvailable = true;
        fDifferentiationResultsAvailable = d;
        fInstantiationResultsAvailable = i;
        fCountingResultsAvailable = c;
    }
    
    // *** EVALUATION RESULTS
    
    public boolean evaluationResultsAvailable() {
        return fEvaluationResultsAvailable;
    }
    
    public void checkEvaluationResultsAvailable() throws Exception {
        if (!fEvaluationResultsAvailable)
            throw new Exception("Must evaluate!");
    }
    
    public double value() throws Exception {
        return nodeValue(root());
    }
    
    /**
     * Node indexes follow the circuit's numbering, with root() as the last node.
     */
    public double nodeValue(int nodeIdx) throws Exception {
        checkEvaluationResultsAvailable();
        return fCalculator.nodeValue(nodeIdx);
    }
    
    public double literalValue(int lit) throws Exception {
        checkEvaluationResultsAvailable();
        int literalNode = literalToNode(lit);
        // A literal with no node in the circuit yields the calculator's zero, expressed in the
        // calculator's own space, and the calculator is not queried.
        return literalNode == -1
                ? fCalculator.zeroAsDouble()
                : fCalculator.nodeValue(literalNode);
    }
    
    // *** DIFFERENTIATION RESULTS
    
    public boolean differentiationResultsAvailable() {
        return fDifferentiationResultsAvailable;
    }

    public void checkDifferentiationResultsAvailable(
            ) throws Exception {
        if (!fDifferentiationResultsAvailable)
            throw new Exception("Must differentiate!");
    }

    // node
    
    public double nodePartial(int n) throws Exception {
        checkDifferentiationResultsAvailable();
        return fCalculator.nodePartial(n);
    }

    public double nodeMarginal(int n) throws Exception {
        checkDifferentiationResultsAvailable();
        return fCalculator.nodeMarginal(n);
    }

    public double nodePosterior(int n) throws Exception {
        checkDifferentiationResultsAvailable();
        return fCalculator.nodePosterior(n);
    }

    // literal

    public double literalPartial(int lit) throws Exception {
        checkDifferentiationResultsAvailable();
        int node = literalToNode(lit);
        // Partials, marginals and posteriors all share the rule that a missing literal gives the
        // calculator's zero.
        return (node == -1)
                ? fCalculator.zeroAsDouble()
                : fCalculator.nodePartial(node);
    }

    public double literalMarginal(int lit) throws Exception {
        checkDifferentiationResultsAvailable();
        int node = literalToNode(lit);
        return (node == -1)
                ? fCalculator.zeroAsDouble()
                : fCalculator.nodeMarginal(node);
    }

    public double literalPosterior(int lit) throws Exception {
        checkDifferentiationResultsAvailable();
        int node = literalToNode(lit);
        return (node == -1)
                ? fCalculator.zeroAsDouble()
                : fCalculator.nodePosterior(node);
    }
    
    // *** COUNTING RESULTS
    
    public boolean countingResultsAvailable() {
        return fCountingResultsAvailable;
    }

    public void checkCountingResultsAvailable(
            ) throws Exception {
        if (!fCountingResultsAvailable)
            throw new Exception("Must count first!");
    }
    
    /**
     * Model count at the root node
     * @return 
     */
    public long count() throws Exception {
        checkCountingResultsAvailable();
        // Reads the count stored for the root node by the last counting pass.
        return fCalculator.nodeCount(root());
    }
    
    // *** INSTANTIATION RESULTS
    
    public boolean instantiationResultsAvailable() {
        return fInstantiationResultsAvailable;
    }
    
    public void checkInstantiationResultsAvailable() throws Exception {
        if (!fInstantiationResultsAvailable)
            throw new Exception("Must instantiate first!");
    }
    
    public boolean instantiation(int lit) throws Exception {
        checkInstantiationResultsAvailable();
        int literalNode = literalToNode(lit);
        
        // A literal with no node is reported as not instantiated. Otherwise the result is whether
        // its node lies in the complete subcircuit chosen by instantiate.
        return (literalNode < 0)
            ? false
            : fCalculator.nodeCompleteSubcircuit(literalNode);
    }
}
