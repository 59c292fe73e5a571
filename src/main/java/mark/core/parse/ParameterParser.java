package mark.core.parse;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;

/**
 * Reads the object specs of CliUtil.cli1. Grammar: term ::= atom | '(' term* ')'. An atom is a run
 * of characters other than white space and parentheses and is returned as a String; a list is
 * returned as a new LinkedList of its terms. For example "(a (b c) d)" gives [a, [b, c], d].
 */
public class ParameterParser
{
  private final Reader fReader;
  /** The next character, -1 at the end of input, or -2 when not read yet. */
  private int fNext = -2;
  /** Position of the next character, counted from 0. */
  private int fPosition = 0;

  public ParameterParser(Reader reader)
  {
    fReader = reader;
  }

  /**
   * Reads one term, which must be followed only by white space. Throws on empty input, unbalanced
   * parentheses and trailing input.
   */
  public Object termPlusEof() throws Exception
  {
    skipWhiteSpace();
    final Object ret = term();
    skipWhiteSpace();
    if (peek() != -1) {
      throw new Exception("Unexpected '" + (char) peek() + "' after the term at position " + fPosition);
    }
    return ret;
  }

  private Object term() throws Exception
  {
    int c = peek();
    if (c == -1) {
      throw new Exception("Expected a term at position " + fPosition + " but found the end of input");
    }
    if (c == ')') {
      throw new Exception("Unbalanced ')' at position " + fPosition);
    }
    if (c == '(') {
      final int open = fPosition;
      next();
      final LinkedList<Object> ret = new LinkedList<Object>();
      while (true) {
        skipWhiteSpace();
        c = peek();
        if (c == ')') {
          next();
          return ret;
        }
        if (c == -1) {
          throw new Exception("Unbalanced '(' at position " + open);
        }
        ret.add(term());
      }
    }
    final StringBuilder atom = new StringBuilder();
    while (c != -1 && c != '(' && c != ')' && !Character.isWhitespace(c)) {
      atom.append((char) next());
      c = peek();
    }
    return atom.toString();
  }

  private void skipWhiteSpace() throws IOException
  {
    while (peek() != -1 && Character.isWhitespace(peek())) {
      next();
    }
  }

  private int peek() throws IOException
  {
    if (fNext == -2) {
      fNext = fReader.read();
    }
    return fNext;
  }

  private int next() throws IOException
  {
    final int ret = peek();
    if (ret != -1) {
      fNext = -2;
      ++fPosition;
    }
    return ret;
  }
}
