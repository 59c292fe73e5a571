package mark.reason.inf;

import mark.core.shell.Info;

/**
 * An inference mechanism for GEECDs.
 */
public interface Iec {
    /**
     * The name of the inference mechanism.
     *
     * @return The name of the inference mechanism.
     */
    String iecName();

    /**
     * Produces an information object that describes the inference mechanism.
     *
     * @return An information object that describes the inference mechanism.
     * @throws Exception if the description cannot be produced.
     */
    Info iecDescription() throws Exception;
}
