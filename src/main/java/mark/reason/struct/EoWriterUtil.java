/*
 * Declares a class that has no fields and no methods.
 */
package mark.reason.struct;

public class EoWriterUtil {

}
