/*
 * Defines the five node kinds of a node graph, two leaf kinds and three internal kinds, each with
 * a one-character code and an internal flag. Static tables and constants map kinds to and from
 * ordinals and characters, so a kind can be stored as a byte or char and recovered with
 * ordinalToType or charToType.
 */
package mark.inf.ac;

public enum NodeType {

  // Leaf nodes.
  CONSTANT('c',false),
  LITERAL ('l',false),

  // Internal nodes.
  MULT    ('*',true),
  ADD     ('+',true),
  MAX     ('x',true);

  // Member variables.
  private boolean fInternal;
  /**
   * Listed in declaration order so index i holds the constant whose ordinal() is i, e.g. index 3
   * gives ADD; an out-of-range index throws ArrayIndexOutOfBoundsException.
   */
  private static NodeType[] fOrdinalToType = {
	CONSTANT,
	LITERAL,
	MULT,
	ADD,
	MAX};
  /**
   * Byte forms of the ordinals, CONSTANT at 0 through MAX at 4; they are set after the enum
   * constants exist.
   */
  public static byte CONSTANT_ORDINAL = (byte) NodeType.CONSTANT.ordinal();
  public static byte LITERAL_ORDINAL  = (byte) NodeType.LITERAL.ordinal();
  public static byte MULT_ORDINAL     = (byte) NodeType.MULT.ordinal();
  public static byte ADD_ORDINAL      = (byte) NodeType.ADD.ordinal();
  public static byte MAX_ORDINAL      = (byte) NodeType.MAX.ordinal();
  private char fCharacter;
  public static char CONSTANT_CHAR = NodeType.CONSTANT.character();
  public static char LITERAL_CHAR  = NodeType.LITERAL.character();
  public static char MULT_CHAR     = NodeType.MULT.character();
  public static char ADD_CHAR      = NodeType.ADD.character();
  public static char MAX_CHAR      = NodeType.MAX.character();

  // Constructors.
  private NodeType(char character, boolean internal) {
	fCharacter = character;
	fInternal = internal;
  }

  // Getters.
  public boolean internal() {
	return fInternal;
  }
  
  public static NodeType ordinalToType(int ordinal) {
	return fOrdinalToType[ordinal];
  }

  public static int numTypes() {
	return fOrdinalToType.length;
  }

  public char character() {
	return fCharacter;
  }

  /**
   * Inverse of character(): each code given in the constructors maps back to its constant, and any
   * other char throws.
   */
  public static NodeType charToType(final char c) throws Exception {
	if (c == '*')
	  return MULT;
	else if (c == '+')
	  return ADD;
	else if (c == 'x')
	  return MAX;
	else if (c == 'c')
	  return CONSTANT;
	else if (c == 'l')
	  return LITERAL;
	else
	  throw new Exception("No type corresponding to character " + c + "!");
  }

  /**
   * Matches internal() for every constant, since exactly MULT, ADD and MAX are built with internal
   * set to true.
   */
  public boolean isInternal() {
	return (this == MULT || this == ADD || this == MAX);
  }

  /**
   * True for ADD and MAX only; MULT is internal but excluded.
   */
  public boolean isElim() {
	return (this == ADD || this == MAX);
  }
}
