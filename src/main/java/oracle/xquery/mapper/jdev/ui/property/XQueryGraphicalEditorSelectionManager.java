package oracle.xquery.mapper.jdev.ui.property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import oracle.ide.editor.Editor;
import oracle.ide.model.Attributes;
import oracle.ide.model.Element;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.Node;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;
import oracle.ide.view.ViewSelectionEvent;
import oracle.ide.view.ViewSelectionListener;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperGraphicalView;
import oracle.xquery.mapper.core.ui.mapper.selection.FcMapperSelectionManager;
import oracle.xquery.mapper.core.ui.mapper.selection.FcMapperSelectionModel;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectable;
import oracle.xquery.mapper.jdev.ui.mapper.editor.XQueryGraphicalEditor;

/**
 * Bridges mapper selection into the IDE: it is the Element and Subject for the property inspector,
 * turns each mapper selection change into an editor view selection event, and keeps a one-entry
 * cache of XQuery text by key.
 */
public class XQueryGraphicalEditorSelectionManager
  implements Element, Subject, FcMapperSelectionModel.MapperViewSelectionListener
{
  private Editor m_editor;
  private Node m_ideNode;
  private FcMapperSelectionManager m_manager;
  
  // @param editor used to force a ViewSelectionEvent
  // @param ideNode not used
  // @param manager the mapper selection manager for the editor; this object
  // registers itself as its selection listener.
  public XQueryGraphicalEditorSelectionManager(Editor editor, Node ideNode, FcMapperSelectionManager manager)
  {
    m_editor = editor;
    m_ideNode = ideNode;
    m_manager = manager;
    // From here on, every mapper selection change calls selectionChanged(evt) on this object.
    m_manager.addSelectionListener(this);
  }
  
  /**
   * Returns the list of current selections of the mapper selection manager.
   */
  public List<ISelectable> getCurrentSelections() {
      return m_manager.getCurrentSelections();
  }
  
  /**
   * Return whether this manager may have child selection managers.
   * This selection manager always returns false.
   *
   * @return false
   */
  public boolean mayHaveChildren() {
    return false;
  }

  /**
   * Return the children (selection managers) for this element.
   *
   * @return an empty iterator
   */
  public Iterator<Element> getChildren() {
    return Collections.<Element>emptyList().iterator();
  }

  /**
   * Return the attributes for this selection manager element.
   *
   * @return a new, empty set of attributes
   */
  public Attributes getAttributes() {
    return new ElementAttributes();
  }

  /**
   * Return the underlying data for this element.
   *
   * @return a new placeholder Object.
   */
  public Object getData() {
    // Each call returns a new Object, so two calls never give equal data under Object.equals.
    return new Object();
  }


  /**
   * Return the short label for this element.
   *
   * @return an empty String.
   */
  public String getShortLabel() {
    return "";
  }


  /**
   * Return a longer description label for this element.
   *
   * @return an empty String.
   */
  public String getLongLabel() {
    return "";
  }

  /**
   * Return the Icon for this element. No Icons are specified for the selection
   * manager so null is passed.
   *
   * @return an Icon instance null for this element
   */
  public Icon getIcon() {
    return null;
  }


  /**
   * Return the tooltip text for this element.
   *
   * @return an empty String.
   */
  public String getToolTipText() {
    return "";
  }

  /**
   * Attach an observer to this Subject
   *
   * @param observer Observer instance
   */
  public void attach(Observer observer) {
    // Duplicates are not rejected; an observer attached twice is notified twice, and detach
    // removes one occurrence.
    m_observers.add(observer);
  }



  /**
   * Detach an observer to this Subject
   *
   * @param observer Observer instance to remove
   */
  public void detach(Observer observer) {
    m_observers.remove(observer);
  }


  /**
   * Notify observers of a change.
   *
   * @param subject       Object that is being observed
   * @param updateMessage UpdateMessage instance containing the details of the
   *                      update
   */
  public void notifyObservers(Object subject, UpdateMessage updateMessage) {
    // The live ArrayList is iterated, so an observer that attaches or detaches during update()
    // causes a ConcurrentModificationException.
    for (Observer ob : m_observers) {
      ob.update(subject, updateMessage);
    }
  }

  /**
   * Handles a selection change in the mapper by forcing a view selection
   * event on the editor, on the event dispatch thread.
   *
   * @param evt MapperViewSelectionEvent which describes the selection event.
   */
  public void selectionChanged(FcMapperSelectionModel.MapperViewSelectionEvent evt) {
    // This may not be called on the EDT, so make sure the event is fired there.
    if (!SwingUtilities.isEventDispatchThread()) {
      // The event fires later, so it reflects the editor's selection at run time, not at the
      // moment of this call.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          forceFireSelectionEvent();
        }
      });
    }
    else {
      forceFireSelectionEvent();
    }
  }
  
  // Behaves exactly the same as selectionChanged(evt).
  public void selectionChanged() {
    // This may not be called on the EDT, so make sure the event is fired there.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          forceFireSelectionEvent();
        }
      });
    }
    else {
      forceFireSelectionEvent();
    }
  }
  
  public IXQueryModel getXQueryModel() {
    return m_manager.getXQueryModel();
  }
  
  public FcMapperGraphicalView getGraphicalView() {
    return m_manager.getGraphicalView();
  }
    
  /**
   * The listener is added before updateSelection() and removed in finally before the fallback, so
   * only an event raised by updateSelection() itself counts. Because the fallback sits in finally,
   * it also fires when updateSelection() throws; the exception still propagates afterwards.
   */
  private void forceFireSelectionEvent() {
    ViewSelectionHack vsh = new ViewSelectionHack();
    // Listen temporarily to find out whether updateSelection()
    // fires a ViewSelectionEvent by itself.
    m_editor.addViewSelectionListener(vsh);
    try {
        vsh.reset();
        m_editor.updateSelection();
    }
    finally { 
        m_editor.removeViewSelectionListener(vsh);
        // The cast requires the editor passed to the constructor to be an XQueryGraphicalEditor;
        // any other editor throws ClassCastException here.
        if (!vsh.isTriggered()) { 
            // updateSelection did not fire a view selection event,
            // so ask the editor to fire one so the property sheet
            // picks up the current property model.
            ((XQueryGraphicalEditor)m_editor).requestFireViewSelectionChange(new ViewSelectionEvent(m_editor));
        }            
    }
  }

  // Observers attached to this Subject, notified of selection changes
  private List<Observer> m_observers = new ArrayList<Observer>();
  
  // Cached xquery for a key. When the matching key is asked for,
  // the cached value is returned.
  private String saveKey;
  private String savedXquery;
  
  /**
   * A one-shot flag, set by any view selection event received after reset() and never cleared by
   * later events.
   */
  private static class ViewSelectionHack implements ViewSelectionListener
  {
      private boolean m_triggered = false;
      
      public void viewSelectionChanged(ViewSelectionEvent e) {
          m_triggered = true;
      }
      
      public void reset() {
          m_triggered = false;
      }
      
      public boolean isTriggered() {
          return m_triggered;
      }
  }
  
  /**
   * Return the XQuery that corresponds to the "key". If the key is null,
   * or does not match the key passed in the most recent call to
   * saveXQuery, null is returned.
   */
  public String getXQuery(String key) {
     if (key != null && saveKey != null && saveKey.equals(key)) {
         return savedXquery;
     }
     return null;
  }
  
  /**
   * Save, or cache, the XQuery for a key, replacing any previously
   * saved key, xquery pair.
   */
  public void saveXQuery(String key, String xquery) {
      // Only one pair is kept. Saving with a null key makes every later getXQuery return null
      // until a non-null key is saved.
      saveKey = key;
      savedXquery = xquery;
  }
  
}
