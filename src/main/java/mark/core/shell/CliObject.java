package mark.core.shell;

/**
 * Marker for classes that may be created from the command line by CliUtil
 */
public interface CliObject
{
}
