/*
 * Builds the property-inspector table for an expression selected in the XQuery mapper. It has one
 * row whose columns are mapped onto the inspector's standard column ids, and the row data comes
 * from a fixed static list of four entries that subclasses pick from by shifting the row index.
 * The expression is read by getXQueryText, which strips outer braces. It is written by
 * setExpression, which asks the node for code changes and commits them through the network editor,
 * using the command processor of the selection manager's graphical view.
 */
package oracle.xquery.mapper.jdev.ui.property.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.bali.inspector.PropertyGroup;
import oracle.bali.inspector.PropertyModel;
import oracle.ide.Context;
import oracle.javatools.data.HashStructure;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IExpressionSnippetProvider;
import oracle.xquery.mapper.core.mapper.network.nodes.SpecialConstructorNode;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.jdev.ui.property.XQueryGraphicalEditorSelectionManager;
import oracle.xquery.mapper.jdev.ui.property.ui.GeneralInspectorPropertyEditor;

/**
 * Class GeneralExpressionPropertyModel
 *
 * Property model showing a single general expression row, edited through a
 * GeneralInspectorPropertyEditor. Subclasses select other rows and may
 * override how the expression is read and written.
 */
public class GeneralExpressionPropertyModel extends PropertyModel {
    
    public static final String PI_EXPRESSION_HELP_ID = "f1_xqry_exp_edit";

    /**
     * Inspector column ids in ColumnIndex order, built from COLUMN_MAPPING's insertion order and
     * returned as is by getColumnMapping.
     */
    private static final Object[] MAPPING_ARRAY;

    /**
     * Local column positions; each must equal the position of its id in MAPPING_ARRAY, because
     * getValueAt switches on these numbers.
     */
    private static class ColumnIndex {
        public static final int ID           = 0;
        public static final int GROUP        = 1;
        public static final int EDITOR_FACTORY = 2;
        public static final int VALUE        = 3;
        public static final int DISPLAY_NAME = 4;
        public static final int WRITABLE     = 5;
        public static final int READABLE     = 6;
        public static final int HIDDEN       = 7;
    }

    private static final String PROPERTY_ID_PREFIX = "oracle.ide.model.project";
    
    /**
     * For example, propertyId("filter") gives "oracle.ide.model.project.filter".
     */
    protected static String propertyId(String id) {
      return PROPERTY_ID_PREFIX + "." + id;
    }
    
    /**
     * One group per row, each labelled from the extension resources when the class loads.
     */
    protected static class Groups {
      private static final PropertyGroupImpl EXPRESSION = 
        new PropertyGroupImpl(I18NXQueryUtils.getExtensionXmlResource("expression"));
      private static final PropertyGroupImpl FILTER = 
        new PropertyGroupImpl(I18NXQueryUtils.getExtensionXmlResource("filter"));
      private static final PropertyGroupImpl TRANSFORMATION =
        new PropertyGroupImpl(I18NXQueryUtils.getExtensionXmlResource("transformation"));
      private static final PropertyGroupImpl FLOWR =
        new PropertyGroupImpl(I18NXQueryUtils.getExtensionXmlResource("f.l.clauses"));
    } 

    /**
     * Rows by index: 0 expression, 1 filter, 2 transformation, 3 for/let clauses.
     * FilterPropertyModel, FunctionChainPropertyModel and ScopePropertyModel add 1, 2 or 3 to the
     * row index, so reordering these entries changes which row each of them shows.
     */
    private static final List<Property> ROWS = new ArrayList<Property>();
    static {
      // Every row uses the same name, DEPENDENCY_CONFIGURATION, so the VALUE column reads the same
      // project property whatever the row.
      ROWS.add
        (new Property
         (propertyId("expression"), 
          "oracle.ide.model.DependencyConfiguration", 
          I18NXQueryUtils.getExtensionXmlResource("expression"),
          Groups.EXPRESSION));
      ROWS.add
        (new Property
         (propertyId("filter"), 
          "oracle.ide.model.DependencyConfiguration", 
          I18NXQueryUtils.getExtensionXmlResource("filter"),
          Groups.FILTER));
      ROWS.add
        (new Property
         (propertyId("transformation"), 
          "oracle.ide.model.DependencyConfiguration", 
          I18NXQueryUtils.getExtensionXmlResource("transformation"),
          Groups.TRANSFORMATION));
      ROWS.add
        (new Property
         (propertyId("flClauses"), 
          "oracle.ide.model.DependencyConfiguration", 
          I18NXQueryUtils.getExtensionXmlResource("f.l.clauses"),
          Groups.FLOWR));
    }
    
    public final static String DEPENDENCY_CONFIGURATION = 
                                    "oracle.ide.model.DependencyConfiguration";

    /**
     * One row's data: id for the ID column, name as the project property key read by the VALUE
     * column, displayName and group for their columns.
     */
    protected static final class Property {
      final String id;
      final String  name;
      final String  displayName;
      final PropertyGroupImpl group;
  
      Property(String id,
               String  name, 
               String  displayName, 
               PropertyGroupImpl group) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.group = group;
      }
    }

        
    /**
     * getName ignores the locale and returns the label resolved when the group was built.
     */
    protected static class PropertyGroupImpl implements PropertyGroup {
      private String name;
      
      public PropertyGroupImpl(String name) { this.name = name; }

      public String getName(Locale locale) { return name; }
    }

    /**
     * LinkedHashMap keeps insertion order, so values().toArray() below yields the inspector ids in
     * ColumnIndex order 0 to 7.
     */
    private static final Map<Integer, Object> COLUMN_MAPPING = new LinkedHashMap<Integer, Object>();
    static {
        COLUMN_MAPPING.put(ColumnIndex.ID,           PropertyModel.COLUMN_ID);
        COLUMN_MAPPING.put(ColumnIndex.GROUP,        PropertyModel.COLUMN_GROUP);
        COLUMN_MAPPING.put(ColumnIndex.EDITOR_FACTORY, PropertyModel.COLUMN_EDITOR_FACTORY_2);
        COLUMN_MAPPING.put(ColumnIndex.VALUE,        PropertyModel.COLUMN_VALUE);
        COLUMN_MAPPING.put(ColumnIndex.DISPLAY_NAME, PropertyModel.COLUMN_DISPLAY_NAME);
        COLUMN_MAPPING.put(ColumnIndex.WRITABLE,     PropertyModel.COLUMN_IS_WRITABLE);
        COLUMN_MAPPING.put(ColumnIndex.READABLE,     PropertyModel.COLUMN_IS_READABLE);
        COLUMN_MAPPING.put(ColumnIndex.HIDDEN,       PropertyModel.COLUMN_IS_HIDDEN);
        MAPPING_ARRAY = COLUMN_MAPPING.values().toArray();
    }
    
    protected INetworkEditor m_networkEditor;
    /**
     * May be null; getXQueryText then gives an empty string and setExpression gives false, but
     * getXDBCContext dereferences it.
     */
    protected AbstractNwNode m_node;
    protected Context m_ideCtx;
    protected XQueryGraphicalEditorSelectionManager m_manager;
    // Matches an expression optionally wrapped in curly braces
    protected static Pattern CURLY_BRACE =
        Pattern.compile("(\\s*?\\{+?)*(.+)?(\\s*?\\}+?)", Pattern.DOTALL | Pattern.MULTILINE);
    
    public GeneralExpressionPropertyModel(XQueryGraphicalEditorSelectionManager manager, Context ideCtx, 
                    AbstractNwNode node, INetworkEditor networkEditor) {
        m_ideCtx = ideCtx;
        m_node = node;
        m_manager = manager;
        m_networkEditor = networkEditor;
    }

    public Object[] getColumnMapping() {
        return MAPPING_ARRAY;
    }

    public String getTargetDisplayName() {
        return I18NXQueryUtils.getExtensionXmlResource("expression");
    }

    /**
     * Called to force the data to refresh. Nothing is cached here.
     */
    public void invalidateValueData() {
    }

    // GeneralExpressionPropertyModel model always has only 1 row
    public int getRowCount() { return 1; }
    
    public AbstractNwNode getSelectedNode() { return m_node; }
    
    public XQueryGraphicalEditorSelectionManager getSelectionManager() { return m_manager; }

    /**
     * Linear search over the mapping that returns -1 for an unknown id; a null columnID throws
     * NullPointerException.
     */
    public int getColumnIndex(Object columnID) {
        Object[]columnIDs = getColumnMapping();
        for (int i = 0, numColumns = columnIDs.length; i < numColumns; i++) {
            if (columnID.equals(columnIDs[i])) {
                return i;
            }
        }
        return -1;
    }
    
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Subclasses pass a shifted index; anything outside 0 to 3 makes ArrayList.get throw
        // IndexOutOfBoundsException.
        final Property property = ROWS.get(rowIndex);

        switch (columnIndex)
        {
        case ColumnIndex.ID: 
          return property.id;

        case ColumnIndex.GROUP:
          return property.group;
          
        case ColumnIndex.EDITOR_FACTORY: 
          // A new editor bound to this model on every call.
          return new GeneralInspectorPropertyEditor(this);

        case ColumnIndex.VALUE:
          // Null when there is no context, project or project properties; otherwise the project
          // property named by the row.
          if (m_ideCtx != null && m_ideCtx.getProject() != null && m_ideCtx.getProject().getProperties() != null) {
            HashStructure properties = m_ideCtx.getProject().getProperties();
            return properties.getObject(property.name);
          }
          return null;
          
        case ColumnIndex.DISPLAY_NAME:
          return property.displayName;
          
        case ColumnIndex.WRITABLE: 
          return true;
        
        case ColumnIndex.READABLE: 
          return true;
          
        case ColumnIndex.HIDDEN: 
          return false;
        }
        
        return null;
    }
    
    /**
     * Writes through the table are ignored and nothing changes here.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }    
    
    // Returns the node's expression, without outer curly braces unless the
    // node is a SpecialConstructorNode.
    public String getXQueryText() {
        // A node that does not provide an expression snippet, including a null node, gives an
        // empty string.
        if (m_node instanceof IExpressionSnippetProvider) {
            String text = ((IExpressionSnippetProvider)m_node).getExpression();
            
            
            text = text == null ? "" : text;
            // SpecialConstructorNode text keeps its braces and is only trimmed.
            if (!(m_node instanceof SpecialConstructorNode)) {
                Matcher match = CURLY_BRACE.matcher(text);
                // For example, "{ $a + 1 }": group 1 ends at 1 and group 3 starts at 9, so the
                // text is cut to "{ $a + 1 ", then to " $a + 1 ", which trim turns into "$a + 1".
                // Text with no closing brace does not match and is only trimmed.
                if (match.find()) {
                    // The brace positions are given by groups 1 and 3,
                    // the expression text by group 2.
                    
                    // clip off outer curly braces
                    int openBraceEnd = match.end(1);
                    int closeBraceStart = match.start(3);
                    // start and end return -1 for a group that took no part in the match, so these
                    // checks skip that cut. The tail is cut first so the opening offset still
                    // points into the same text.
                    if (closeBraceStart >= 0 && closeBraceStart <= text.length())
                        text = text.substring(0, closeBraceStart);
                    if (openBraceEnd >= 0 && openBraceEnd <= text.length())
                        text = text.substring(openBraceEnd);
                }
            }
            text = text.trim();
            return text;
            
        }
        return "";
    }
    
    /**
     * Sets the node's expression and commits the resulting changes.
     * @return true if there were changes to commit
     */
    public boolean setExpression(String xqueryText, Map<INamespaceDecl, CodeChange> nsDecls) {
        // Gives true only when the node returned a non-empty change list, whatever commitChanges
        // reports; nothing is committed otherwise.
        if (m_node instanceof IExpressionSnippetProvider) {
            List<CodeChange> changes = ((IExpressionSnippetProvider)m_node).setExpression(xqueryText, nsDecls);
            if ((changes != null) && !changes.isEmpty()) {
                m_networkEditor.commitChanges(m_manager.getGraphicalView().getCommandProcessor(), changes);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Needs a non-null node; FilterPropertyModel overrides this to use the FLWOR's return body
     * instead.
     */
    public oracle.xml.xquery.xdbc.Context getXDBCContext() {
        return m_node.getContext();
    }
    
    public Context getIdeContext() {
        return m_ideCtx;
    }
    
    /**
     * Return the editable title for the edit-in-a-box feature.
     */
    public String getEditableBoxTitle() {
      return I18NXQueryUtils.getResource("edit.expression");
    }

    /**
     * ScopePropertyModel returns its own help id instead.
     */
    public String getHelpTopic() {
        return PI_EXPRESSION_HELP_ID;
    }
};
