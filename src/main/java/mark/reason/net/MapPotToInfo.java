package mark.reason.net;

import mark.inf.core.MapSrcToName;
import mark.inf.core.MapSrcToNumPositions;

/** 
 * ENUM Singleton implementation of methods to get potential information.
 */
public enum MapPotToInfo implements MapSrcToNumPositions<Pot>, MapSrcToName<Pot> {
    /**
     * Enum singleton with no state; both lookups just delegate to the pot.
     */
    INSTANCE;
    @Override
    public int numPositions(Pot t) {
        return t.numPositions();
    }
    
    @Override
    public String name(Pot t) {
        return t.name();
    }
}
