/* Stand-in for the host IDE's refactoring framework (oracle.jdeveloper.refactoring), written from this project's calls. */
package oracle.jdeveloper.refactoring.util;

import java.awt.GraphicsEnvironment;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JScrollPane;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.ide.model.Project;
import oracle.javatools.buffer.TextBuffer;
import oracle.jdeveloper.refactoring.criteria.AbstractSearchCriteria;
import oracle.jdeveloper.refactoring.criteria.SearchCriteria;
import oracle.jdeveloper.refactoring.executor.RefactoringRenameActionHandler;
import oracle.jdeveloper.refactoring.model.AbstractRefactoringURLHandler;
import oracle.jdeveloper.refactoring.model.BaseUsageEntry;
import oracle.jdeveloper.refactoring.model.ProgressIndicator;
import oracle.jdeveloper.refactoring.model.SearchOperation;
import oracle.jdeveloper.refactoring.model.UsageEntry;
import oracle.jdeveloper.refactoring.model.UsageModel;

/**
 * Runs refactorings. URL handlers are registered per operation name (the manifest lists them;
 * the host registers them here), rename handlers per element class: a registered rename handler
 * runs when the IDE action "Rename" is performed on a context whose selection holds such an
 * element. A refactoring asks each URL handler of its operation for the projects, the files and
 * the usages in them, shows the usages (with a display) and, when confirmed, lets the handler
 * change them.
 */
public class Refactorings {
  private static final Map<String, List<AbstractRefactoringURLHandler>> s_urlHandlers =
    new LinkedHashMap<String, List<AbstractRefactoringURLHandler>>();
  private static final Map<Class<?>, Class<?>> s_renameHandlers = new LinkedHashMap<Class<?>, Class<?>>();
  private static final ProgressIndicator s_progress = new ProgressIndicator() { };

  private Refactorings() {
  }

  public static synchronized void registerURLHandler(String operationName, AbstractRefactoringURLHandler handler) {
    List<AbstractRefactoringURLHandler> handlers = s_urlHandlers.get(operationName);
    if (handlers == null) {
      s_urlHandlers.put(operationName, handlers = new ArrayList<AbstractRefactoringURLHandler>());
    }
    handlers.add(handler);
  }

  /**
   * Registers a rename handler (a class with a constructor taking the Context) for elements of
   * a class.
   */
  public static synchronized void registerRenameHandler(Class<?> elementClass,
                                                        Class<? extends RefactoringRenameActionHandler> handlerClass) {
    if (s_renameHandlers.isEmpty()) {
      IdeAction.find("Rename").addController(new Controller() {
        public boolean handleEvent(IdeAction action, Context context) {
          Class<?> handlerClass = findRenameHandler(context);
          if (handlerClass == null) {
            return false;
          }
          try {
            ((RefactoringRenameActionHandler<?, ?>)handlerClass.getConstructor(Context.class).newInstance(context)).run();
          } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
          }
          return true;
        }

        public boolean update(IdeAction action, Context context) {
          if (findRenameHandler(context) == null) {
            return false;
          }
          action.setEnabled(true);
          return true;
        }
      });
    }
    s_renameHandlers.put(elementClass, handlerClass);
  }

  private static synchronized Class<?> findRenameHandler(Context context) {
    Element[] selection = context == null ? null : context.getSelection();
    if (selection == null || selection.length != 1 || selection[0] == null) {
      return null;
    }
    for (Map.Entry<Class<?>, Class<?>> e : s_renameHandlers.entrySet()) {
      if (e.getKey().isInstance(selection[0])) {
        return e.getValue();
      }
    }
    return null;
  }

  /** Runs a safe delete: the usages are shown and, when confirmed, changed by the handlers. */
  public static boolean runSafeDeleteSynchronously(AbstractSearchCriteria criteria, String helpTopic) {
    return runRefactoring(criteria);
  }

  /**
   * Runs the refactoring of the criteria with the URL handlers of its operation; false if there
   * is none, if the user cancels or if a handler fails to change the usages.
   */
  public static boolean runRefactoring(SearchCriteria criteria) {
    List<AbstractRefactoringURLHandler> handlers;
    synchronized (Refactorings.class) {
      handlers = s_urlHandlers.get(criteria.getOperationName());
    }
    if (handlers == null || handlers.isEmpty()) {
      return false;
    }
    SearchOperation operation = new SearchOperation(criteria);
    List<Object[]> found = new ArrayList<Object[]>();
    List<String> lines = new ArrayList<String>();
    for (AbstractRefactoringURLHandler handler : handlers) {
      Project[] projects = handler.getIncludedProjects(operation, s_progress);
      for (Project project : projects) {
        Set<URL> urls = handler.chooseURLs(operation, project, s_progress);
        UsageModel usages = handler.findUsages(operation, project, urls.toArray(new URL[urls.size()]), s_progress);
        found.add(new Object[] { handler, usages, project });
        for (BaseUsageEntry entry : usages.getUsageEntries()) {
          lines.add(describe(entry));
        }
      }
    }
    if (!confirm(criteria.getShortTitle(), lines)) {
      return false;
    }
    boolean ok = true;
    for (Object[] f : found) {
      UsageModel usages = (UsageModel)f[1];
      ok &= ((AbstractRefactoringURLHandler)f[0]).doChanges(operation, usages, (Project)f[2]);
      for (BaseUsageEntry entry : usages.getUsageEntries()) {
        ((UsageEntry)entry).release();
      }
    }
    return ok;
  }

  private static String describe(BaseUsageEntry entry) {
    TextBuffer buffer = entry.getNode().acquireTextBuffer();
    int line = buffer.getLineMap().getLineFromOffset(entry.getOffset());
    int start = buffer.getLineMap().getLineStartOffset(line);
    int end = Math.min(buffer.getLineMap().getLineEndOffset(line), buffer.getLength());
    return entry.getNode().getShortLabel() + ":" + (line + 1) + ": " + buffer.getString(start, end - start).trim();
  }

  /** Lists the usages in a modal dialog; without a display the refactoring goes ahead. */
  private static boolean confirm(String title, List<String> lines) {
    if (GraphicsEnvironment.isHeadless()) {
      return true;
    }
    JEWTDialog dialog = new JEWTDialog(Ide.getMainWindow(), title + " - " + lines.size() + " usage(s)",
                                       JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL);
    JScrollPane scroll = new JScrollPane(new JList<String>(lines.toArray(new String[lines.size()])));
    scroll.setPreferredSize(new java.awt.Dimension(600, 250));
    dialog.setContent(scroll);
    return dialog.runDialog();
  }
}
