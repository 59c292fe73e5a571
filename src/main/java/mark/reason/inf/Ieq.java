package mark.reason.inf;

import mark.core.shell.Info;

/**
 * An inference mechanism for GEECDs.
 */
public interface Ieq {
    /**
     * The name of the inference mechanism.
     *
     * @return The name of the inference mechanism.
     */
    String ieqName();

    /**
     * Produces an information object that describes the inference mechanism.
     *
     * @return An information object that describes the inference mechanism.
     * @throws Exception if the description cannot be produced.
     */
    Info ieqDescription() throws Exception;
}
