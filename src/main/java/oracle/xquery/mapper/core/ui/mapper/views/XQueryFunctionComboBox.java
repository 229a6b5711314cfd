package oracle.xquery.mapper.core.ui.mapper.views;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.xml.namespace.QName;

import oracle.javatools.icons.OracleIcons;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.FcStrUtil;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryBody;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.ui.common.FcUICommonConstants;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperGraphicalView;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;

/**
 * The JComboBox at the graphical view that lists the functions in the XQuery model
 */
public class XQueryFunctionComboBox extends JComboBox
{
  private static final long serialVersionUID = 0L;

  private static final  String KEY_SELECTED = "selected";
  private static final  String KEY_XQFUNC   = "xqfunc";
  private static final  String KEY_MAIN = "main";
  private static final String _PROMPT_SELECT_A_FUNCTION =
  I18NXQueryUtils.getResource("select.a.function");

  private FcMapperGraphicalView _graphicalView;
  private IXQueryFunction _selectedXQFunc;

  // Listener to functions combo box
  private ActionListener _actionListener;


  public XQueryFunctionComboBox(FcMapperGraphicalView graphicalView)
  {
    super(new String[] {
      _PROMPT_SELECT_A_FUNCTION} );
    _graphicalView = graphicalView;
    initComponents();
    hookListeners();
  }


  private void initComponents()
  {
    // Fixes the width to 30 characters so the combo does not size itself to the longest function
    // name.
    setPrototypeDisplayValue("123456789012345678901234567890");
    setMaximumRowCount(15);
    setOpaque(false);
    setFocusable(false);

    DefaultListCellRenderer renderer = new DefaultListCellRenderer()
    {
      private static final long serialVersionUID = 0L;

      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        String labelText = null;
        // Also used for the prompt string, which gets no tooltip because labelText stays null.
        Icon labelIcon = OracleIcons.getIcon("function.png");
        if (value instanceof Action)
        {
          Action action = (Action)value;
          boolean enabled = action.isEnabled();
          label.setEnabled(enabled);
          // Unboxed without a null check, so every Action put in this combo must carry
          // KEY_SELECTED and KEY_MAIN.
          boolean selected = (Boolean)action.getValue(KEY_SELECTED);
          boolean isMainFunction = (Boolean)action.getValue(KEY_MAIN);
          if (selected)
          {
            label.setFont(label.getFont().deriveFont(Font.BOLD));
          }
          labelText = (String)action.getValue(Action.NAME);
          label.setText(labelText);
          Object function = action.getValue(KEY_XQFUNC);
          if (function instanceof IXQueryFunction)
          {
            IXQueryFunction xqueryFunction = (IXQueryFunction)function;
            if (!xqueryFunction.getFunctionDecl().isValid())
            {
              labelIcon = FcUIHelper.getIcon(FcUICommonConstants.IMG_OVERLAY_INVALID);
            }
            // The main-function icon replaces the invalid overlay when both apply.
            if (isMainFunction)
            {
              labelIcon = FcUIHelper.getIcon(FcUICommonConstants.MAIN_FUNCTION);
            }
          }
        }
        label.setIcon(labelIcon);
        label.setToolTipText(labelText);
        return label;
      }
    };
    setRenderer(renderer);
  }


  private void hookListeners()
  {
    _actionListener = new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent evt)
      {
        Object item = getSelectedItem();
        if (item instanceof Action && ((Action)item).isEnabled())
        {
          ((Action)item).actionPerformed(null);
        }
        else
        {
          // If the action happened on the prompt or a disabled menu item, do not
          // perform the underlying action, but choose the current function
          selectFunction(_selectedXQFunc);
        }
      }
    };
    addActionListener(_actionListener);
  }


  /**
   * Select the given function in the combo box. This is called when the prompt
   * or a disabled entry is chosen, in order to make the selection snap back.
   *
   * @param xQueryFunction List function or null for prompt
   */
  private void selectFunction(IXQueryFunction xQueryFunction)
  {
    // Defaults to the prompt at index 0, so null or a function no longer in the list selects the
    // prompt.
    int index = 0;
    int size = getItemCount();
    for (int i = 0; i < size; i++)
    {
      Object obj = getItemAt(i);
      if (!(obj instanceof Action))
      {
        continue;
      }
      Action action = (Action)obj;
      Object value = action.getValue(XQueryFunctionComboBox.KEY_XQFUNC);
      // Matched by identity, not equals, against the function stored in each action.
      if (value == xQueryFunction)
      {
        index = i;
        break;
      }
    }

    // Guards the empty list: when items are removed, the listener can run with no entries, and
    // index 0 is then out of range.
    if (index < getItemCount())
    {
      setSelectedIndex(index);
    }
  }


  /**
   * @return FcMapperGraphicalView
   */
  public FcMapperGraphicalView getGraphicalView()
  {
    return _graphicalView;
  }


  /*
   * Returns the currently selected function.
   */
  public IXQueryFunction getSelectedXQFunction()
  {
    return _selectedXQFunc;
  }


  /**
   * Populate the function list with all functions in the model.
   */
  public void populateFunctionCombo()
  {
    // Cleared first because removeAllItems and adding the prompt can fire action events; the
    // listener then snaps back to _selectedXQFunc, which must not point at a function from the old
    // list.
    _selectedXQFunc = null;
    setToolTipText(null);
    removeAllItems();
    addItem(_PROMPT_SELECT_A_FUNCTION);

    FcMapperModel mapperModel = getGraphicalView().getMapperModel();

    // If we have an XQueryMapperModel, add the functions to the combo
    if (!(mapperModel instanceof XQueryMapperModel))
    {
      return;
    }

    // Retrieve main model
    final IXQueryModel xqModel = mapperModel.getXQueryModel();

    // Get all functions from the model, sort them, and add them to the list.
    ArrayList<IXQueryFunction> functions = new ArrayList<IXQueryFunction>(xqModel.getFunctions());
    Collections.sort(functions, new Comparator<IXQueryFunction>()
    {
      public int compare(IXQueryFunction f1, IXQueryFunction f2)
      {
        // Sorts by collator on the display name, giving locale-aware ordering.
        return FcStrUtil.collatorCompare(f1.toString(), f2.toString());
      }
    });

    // Add the functions to the list, but put the external (disabled) functions at the bottom
    ArrayList<Action> externalFunctionList = new ArrayList<Action>();
    for (IXQueryFunction xqFunc : functions)
    {
      final IXQueryFunction fxqFunc = xqFunc;
      Action action = new AbstractAction(xqFunc.toString())
      {
        private static final long serialVersionUID = 0L;

        public void actionPerformed(ActionEvent event)
        {
          // Stored before setInput so the selection is already current while the view is rebuilt.
          _selectedXQFunc = fxqFunc;
          XQueryMapperModel model = new XQueryMapperModel(xqModel, fxqFunc);
          getGraphicalView().setInput(model);
        }
      };

      // Set the function as disabled if it's external
      boolean isInternal = !xqFunc.getFunctionDecl().isExternal();
      action.setEnabled(isInternal);

      // Set the function as current if this the function currently selected
      boolean isCurrent = xqFunc == ((XQueryMapperModel)mapperModel).getXQueryFunction();
      action.putValue(KEY_SELECTED, isCurrent);

      // Save the IXQueryFunction for the ListCellRenderer
      action.putValue(KEY_XQFUNC, xqFunc);

      // set the icon the function is the main function within the query body
      boolean isMain = false;
      // Library modules have no query body, so none of their functions is marked main.
      if (!xqModel.isLibraryModule())
      {
        final IXQueryBody body = xqModel.getQueryBody();
        QName functionName = (body == null) ? null : body.getName();
        isMain = (functionName != null && functionName.equals(xqFunc.getFunctionDecl().getName()));
      }
      action.putValue(KEY_MAIN, isMain);

      if (isInternal)
      {
        // Later items do not change the selection, since the prompt is already selected.
        addItem(action);
        if (isCurrent)
        {
          // Detach the listener while preselecting, so setSelectedItem does not run the action and
          // rebuild the view with a new model for the function that is already shown.
          removeActionListener(_actionListener);
          setSelectedItem(action);
          _selectedXQFunc = xqFunc;
          addActionListener(_actionListener);
        }
      }
      else
      {
        externalFunctionList.add(action);
      }
    }
    // External functions go after all internal ones, each group in sorted order.
    for (Action action : externalFunctionList)
    {
      addItem(action);
    }

    // Set the tool tip (full function name) for the list
    setToolTipText(_selectedXQFunc == null ? null : _selectedXQFunc.toString());
  }

}
