package mark.inf.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import mark.core.math.Space;

/** Map each source object to its own elimination operator.  There is no
 * single operator for all sources. */
public class MapSrcToElimOpMixed<T> implements MapSrcToElimOp<T> {
    private HashMap<T,Space.BinaryOp> fSrcToElimOp;

    public MapSrcToElimOpMixed(Map<T,Space.BinaryOp> srcToElimOp) {
        // The HashMap copy means later changes to srcToElimOp do not affect this object.
        fSrcToElimOp = new HashMap<T,Space.BinaryOp>(srcToElimOp);
    }
    
    /** Every source object of y gets op_y; entries of op_x, if given, override that. */
    public MapSrcToElimOpMixed(Set<T> y, Space.BinaryOp op_y, Map<T,Space.BinaryOp> op_x) throws java.lang.Exception {
        fSrcToElimOp = new HashMap<T,Space.BinaryOp>();
        for (T obj : y) fSrcToElimOp.put(obj, op_y);
        if (op_x != null) for (T obj : op_x.keySet()) fSrcToElimOp.put(obj, op_x.get(obj));
    }

    /**
     * A source without an entry gets null.
     */
    public Space.BinaryOp map(T src) { return fSrcToElimOp.get(src); }
        
    /**
     * No single operator applies to all sources, so this is Space.Invalid.INSTANCE rather than an
     * operator.
     */
    public Space.BinaryOp map() { return Space.Invalid.INSTANCE; }
}
