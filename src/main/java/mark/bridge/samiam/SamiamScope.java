/*
 * Holds its own clone of a variable list as a samiam Potential; clone() builds a new instance that
 * clones the list again, so copies don't share it.
 */
package mark.bridge.samiam;

import edu.ucla.belief.Potential;

import java.util.ArrayList;
import java.util.List;

public class SamiamScope implements Potential
{
    private ArrayList fVariables;
    
    @SuppressWarnings("unchecked")
    public SamiamScope(ArrayList variables) {
        fVariables = (ArrayList) variables.clone();
    }
    
    public List variables() {
        return fVariables;
    }

    @Override
    public Object clone() {
        return new SamiamScope(fVariables);
    }

}
