package mark.reason.net;

import java.util.List;

import mark.inf.core.Converter;
import mark.reason.core.CoreUtil;
import mark.reason.core.Var;

/**
 * A network has a converter with the scope component for the list of pots used in querying an extended geecd.
 */
public class Network {
    public Converter<Var> converter;
    public List<Pot> pots;

    public Network(Converter<Var> converter, List<Pot> pots) {
        this.converter = converter;
        this.pots = pots;
    }

    /**
     * The converter is derived from pots, and the list itself is kept rather than copied.
     */
    public Network(List<Pot> pots) {
        this.converter = CoreUtil.converter(pots);
        this.pots = pots;
    }
}
