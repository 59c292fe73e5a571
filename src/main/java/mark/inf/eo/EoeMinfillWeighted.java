package mark.inf.eo;

import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;

/** Do MinFill elimination method where the fillin costs are determined
 * by the cardinalities of the nodes.  This means that
 * edge cost fillins(u,v) is u cardinality times v cardinality. **/
public class EoeMinfillWeighted extends EoeMinfillBase implements CliObject {
    public static Object create(Object[] params, Object[] helps) throws java.lang.Exception {
        CliUtil.CheckParameters(0, params, 0, helps);
        return new EoeMinfillWeighted();
    }

    /**
     * Example: cardinalities 3 and 4 give cost 12; costs are summed into the int fillins.
     */
    public int edgeCost(int u, int v) { return (fNodeToCardinality[u]*fNodeToCardinality[v]); }
}
