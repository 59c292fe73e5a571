package mark.inf.core;

import mark.core.math.Space;

/** Return the same elimination operator for every map request and source. */
public class MapSrcToElimOpAll<T> implements MapSrcToElimOp<T> {
    private Space.BinaryOp fOp;
    
    /**
     * Every source, even one never seen, gets this one operator.
     */
    public MapSrcToElimOpAll(Space.BinaryOp op) { fOp = op; }
    
    public Space.BinaryOp map(T src) { return fOp; }
    
    public Space.BinaryOp map() { return fOp; }
}
