package mark.inf.core;

import mark.core.math.Space;

/** Map a source object to the operator used to eliminate it. */
public interface MapSrcToElimOp<T> {
    /** Return the elimination operator for src. */
    public Space.BinaryOp map(T src) throws java.lang.Exception;
    
    /** Return the elimination operator used for every source, if there
     * is a single one. */
    public Space.BinaryOp map();
}
