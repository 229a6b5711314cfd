/*
 * Builds indented source text in a StringBuilder that toString and getSourceBuffer expose. The
 * indent depth is a count of spaces in mCurrIndentSize: doIndent raises it by the unit and
 * doOutdent lowers it, and indentation is copied out of the space array mIndentChars. print emits
 * the indent lazily, only when the previous write ended a line. writeString splits multi-line text
 * and indents every line after the first.
 */
package oracle.xquery.mapper.core.source;

import java.util.Arrays;
import java.util.Stack;

public class XQueryPrettyPrinter
{
  public boolean isTemp;
  boolean isNewLine;
  private StringBuilder mSourceBuffer;
  private char[] mIndentChars;
  private int mIndentSize;
  private int mCurrIndentSize;
  private int mCurrLineSize;

  private boolean canIndent;
  private Stack<Boolean> mIndentStack;

  public XQueryPrettyPrinter(int indentUnit, boolean isTemp)
  {
    mSourceBuffer = new StringBuilder();
    mIndentStack = new Stack<Boolean>();
    mIndentSize = indentUnit;
    // The buffer starts at eight spaces, and doIndent grows it through resizeIndentArray once the
    // depth passes that.
    initIndentBuffer();
    this.isTemp = isTemp;
    this.canIndent = true;
  }

  public XQueryPrettyPrinter(int indentUnit)
  {
    this(indentUnit, false);
  }

  private void initIndentBuffer()
  {
    String indentStr = "        ";
    mIndentChars = new char[indentStr.length()];
    indentStr.getChars(0, indentStr.length(), mIndentChars, 0);
  }

  public String toString()
  {
    return mSourceBuffer.toString();
  }

  public void doIndent()
  {
    mIndentStack.push(true);
    canIndent = false;
    // With an indent unit of 4, the third call brings the size to 12, which exceeds 8, so the
    // array is rebuilt as 12 spaces.
    mCurrIndentSize += mIndentSize;
    resizeIndentArray();
  }

  public void doOutdent()
  {
    // Calls must pair with an earlier doIndent, because a negative size makes the next append of
    // mIndentChars throw.
    mCurrIndentSize -= mIndentSize;
    canIndent = true;
  }

  public void printIndent()
  {
    mSourceBuffer.append(mIndentChars, 0, mCurrIndentSize);
    mCurrLineSize += mCurrIndentSize;
  }

  public void printWithIndent(String s)
  {
    mSourceBuffer.append(mIndentChars, 0, mCurrIndentSize);
    // This sets the line size to the indent width rather than adding to it, so the text is treated
    // as starting a line.
    this.mCurrLineSize = mCurrIndentSize;
    writeString(s);
  }

  public void print(String s)
  {
    // isNewLine comes from the last writeString or newline call, so the indent lands just before
    // the first text of a line.
    if (isNewLine) {
      printIndent();
    }
    writeString(s);
  }

  public void newline()
  {
    mSourceBuffer.append('\n');
    mCurrLineSize = 0;
    isNewLine = true;
    canIndent = true;
  }

  /**
   * split drops trailing empty pieces, so "a\nb\n" prints "a", a newline, the indent and "b",
   * then the trailing newline. isNewLine then makes the next print() indent. A lone "\n" yields
   * no pieces and appends only the newline.
   */
  private void writeString(String str)
  {
    String[] strs = str.split("\n");
    if (strs.length > 1) {
      canIndent = true;
    }
    isNewLine = str.endsWith("\n");

    if (strs.length > 0) {
      // every line after the first starts on a new, indented line
      doPrint(strs[0]);
      for (int i=1; i<strs.length; i++) {
        newline();
        printIndent();
        doPrint(strs[i]);
      }
    }
    if (str.endsWith("\n")) {
      newline();
    }
  }

  public void printCData(String cdata)
  {
    // canIndent is cleared by doIndent and set again by newline, doOutdent and multi-line writes.
    if(canIndent)
      printIndent();
    doPrint(cdata); 
  }

  private void resizeIndentArray()
  {
    if(mIndentChars.length < mCurrIndentSize)
    {
      mIndentChars = new char[mCurrIndentSize];    
      Arrays.fill(mIndentChars, ' ');
    }
  }

  /**
   * Appends without splitting or indenting, so an embedded newline is counted in mCurrLineSize
   * like any other character.
   */
  public void doPrint(String str)
  {
    mSourceBuffer.append(str);
    mCurrLineSize += str.length();
  }

  public StringBuilder getSourceBuffer() {
    return this.mSourceBuffer;
  }
}
