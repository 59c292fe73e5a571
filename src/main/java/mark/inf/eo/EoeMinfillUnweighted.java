package mark.inf.eo;

import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;

/** MinFill elimination method where every fill in edge costs one. **/
public class EoeMinfillUnweighted extends EoeMinfillBase implements CliObject {
    public static Object create(Object[] params, Object[] helps) throws java.lang.Exception {
        CliUtil.CheckParameters(0, params, 0, helps);
        return new EoeMinfillUnweighted();
    }

    /**
     * Every fill in edge costs 1, so fillins counts the missing edges.
     */
    public int edgeCost(int u, int v) { return 1; }
}
