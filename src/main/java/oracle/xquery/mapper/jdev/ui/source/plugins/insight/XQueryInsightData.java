package oracle.xquery.mapper.jdev.ui.source.plugins.insight;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.ListModel;
import javax.swing.text.BadLocationException;

import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditDescriptor;
import oracle.javatools.editor.insight.ListInsightData;
import oracle.javatools.editor.insight.ReadOnlyListModel;
import oracle.javatools.editor.insight.SortedInsightInputFilter;

public class XQueryInsightData implements ListInsightData {

  protected int m_startOffset;
  protected boolean m_isXPath;

  protected XQueryCompletionInsight m_insight;
  //have 2 arrays m_dataItems and m_cachedItems
  //m_dataItems,which is matching data which does change as user types
  //m_cachedItems is full list which doesn't change as user types
  //m_dataItems may be filtered from full list m_cachedItems
  protected XQueryListDataItem[] m_dataItems;
  protected XQueryListDataItem[] m_cachedItems;

  public XQueryInsightData(XQueryListDataItem[] dataItems,
                           XQueryCompletionInsight insight,
                           boolean isXPath,
                           int startOffset) {
    // Sorts the caller's array in place, case-insensitively by display text, since matching goes
    // through SortedInsightInputFilter.
    Arrays.sort(dataItems, new Comparator() {
        public int compare(Object o1, Object o2) {
            XQueryListDataItem i1 = (XQueryListDataItem)o1;
            XQueryListDataItem i2 = (XQueryListDataItem)o2;
            return i1.getDisplayText().compareToIgnoreCase(i2.getDisplayText());
        }
    });

    m_dataItems = dataItems;
    m_cachedItems = dataItems;
    m_insight = insight;
    m_isXPath = isXPath;
    //m_dataItems is sorted
    m_startOffset = startOffset < 0 ? 0 : startOffset;
  }

  public ListModel getListModel() {
    return new ReadOnlyListModel(m_dataItems);
  }

  public Object[] getData() {
    return m_dataItems;
  }

  /**
   * Get the current list data items that match the prefix which
   * the user is currently typing.
   * @return the list of matching names
   */
  public Object[] getMatchingData() {
    // Filtering always starts from the full cached list, so deleting typed characters widens the
    // match again.
    String prefix = getCurrentPrefix();
    if (prefix != null && prefix.length() > 0) {
      return SortedInsightInputFilter.INSTANCE.getMatchingData(m_cachedItems, prefix);
    }
    else {
      return m_cachedItems;
    }
  }

  public int getMatchingDataCount() {
    // Reflects the last updateData call, not the current prefix.
    return m_dataItems.length;
  }

  public Object getDefault() {
    return m_dataItems[0];
  }

  public boolean complete(Object object) {
    //Insertion happens here
    XQueryListDataItem selectedItem = (XQueryListDataItem) object;

    BasicDocument document = m_insight.getDocument();
    int caretOffset = m_insight.getCaretPosition();

    BasicEditorPane editor = m_insight.getEditorPane();
    editor.beginEdit(getEditDescriptor());

    try {
      // Default insertion is the name.
      String defaultInsert = selectedItem.getName();

            //We have to remove the prefix already typed by the user
            String prefix = getCurrentPrefix();

            // Inserts only the part after the typed prefix: prefix "con" and name "concat()"
            // insert "cat()". The check is case-sensitive, so a prefix typed in different case
            // gets the whole name inserted.
            if ( prefix != null && prefix.length() > 0 && defaultInsert.startsWith(prefix) ) {
              defaultInsert = defaultInsert.substring(defaultInsert.indexOf(prefix)+prefix.length());
            }


      document.insertString(caretOffset, defaultInsert, null);
      // A name ending in ")" puts the caret back one character, between the parentheses.
      if (defaultInsert.endsWith(")")) {
          editor.setCaretPosition(editor.getCaretPosition() - 1);
      }
    }
    catch (BadLocationException bleEx) {
      return false;
    }
    finally {
      editor.endEdit();
    }
    return false;
  }//complete

  public void partialComplete() {
    //PartialComplete happens here
    BasicDocument document = m_insight.getDocument();
    int caretOffset = m_insight.getCaretPosition();

            String prefix = getCurrentPrefix();

            // No prefix means no partial complete happening.
            if ( prefix == null || prefix.trim().equals("") ) {
              return;
            }

            // Calculate the prefix from the dataset which qualifies
            // to a set of characters for partial complete.
            // Then insert it into the document.
            Object result[] = getMatchingData();
            if ( result == null ) {
              return;
            }

            XQueryListDataItem arrMatchingData[] = new XQueryListDataItem[result.length];
            System.arraycopy(result, 0, arrMatchingData, 0, result.length);

            String commonPrefix = SortedInsightInputFilter.INSTANCE.findCommonPrefix(arrMatchingData,prefix);

            // If there is no common prefix (which would the current prefix anyway.
            if ( commonPrefix == null || commonPrefix.trim().equals("") )
              return;

            BasicEditorPane editor = m_insight.getEditorPane();
            editor.beginEdit(getEditDescriptor());

            // Subtract the current prefix portion.
            commonPrefix = commonPrefix.substring(commonPrefix.toLowerCase().indexOf(prefix.toLowerCase()) + prefix.length());

            try {
              document.insertString(caretOffset, commonPrefix, null);
            }
            catch (BadLocationException bleEx) {
              return;
            }
            finally {
              editor.endEdit();
            }

  }//partialComplete

    /**
     * Update the list of matching names (m_dataItems) based on the current
     * prefix which the user has typed.
     */
    public void updateData() {
      // Matching data which exactly matches the currently typed prefix!
      Object [] matchingData = getMatchingData();

      m_dataItems = new XQueryListDataItem[matchingData.length];
      System.arraycopy(matchingData, 0, m_dataItems, 0, matchingData.length);
    }


    /**
     * Examine the text under the caret and from it determine the
     * 'current prefix' which the user has thus far typed.
     * @return the prefix that is characters from m_startOffset upto the caret
     *	location, trimmed and without a leading $.  If the current caret
     *	position (offset) is before m_startOffset, the data is reset and
     *	null is returned.
     */
    protected String getCurrentPrefix() {
      ReadTextBuffer textBuffer = m_insight.getTextBuffer();

      // Determine what is the prefix based on the caret position
      int caretPosition = m_insight.getCaretPosition();
      // The prefix needs at least one character after m_startOffset. Otherwise the matching list
      // is reset to the full list. Example: start 10 and caret 13 read the 3 characters from offset 10.
      if ( caretPosition - 1 < m_startOffset ) {
        resetData();
        return null;
      }

      String prefix = textBuffer.getString(m_startOffset, caretPosition - m_startOffset);
      prefix = prefix.trim();

            // Strip off special symbols such as $ (a variable name).
            if ( prefix.startsWith("$") ) {
              prefix = prefix.substring(1);
            }
      return prefix;
    }//getCurrentPrefix

    private void resetData() {
      m_dataItems = m_cachedItems;
    }

    private EditDescriptor getEditDescriptor() {
      // Created on first use and reused for every edit this instance makes.
      if (m_editDescriptor == null) {
        m_editDescriptor = new EditDescriptor("Auto-complete");
      }
      return m_editDescriptor;
    }


  private EditDescriptor m_editDescriptor;

}
