/*
 * Shows the functions visible to the XQuery file in the editor's context as plain text, one per
 * line, including functions from imported modules. Setting the context looks up the shared
 * FunctionList on the Swing thread and subscribes a weak listener. Change events rewrite the text,
 * and disposal events repeat the look-up to get a new list.
 */
package oracle.xquery.mapper.jdev.ui.functionlist;

import java.awt.Component;
import java.lang.ref.WeakReference;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.model.UpdateMessage;

public class FunctionListEditor extends Editor {

    private FunctionList functionList;
    private JTextArea textArea;
    private JScrollPane scrollPane;
    /**
     * Weak, so the shared list, which may outlive this editor, does not keep it alive. A collected
     * editor's listener removes itself on the next event.
     */
    private final WeakListener listener = new WeakListener(this);

    /**
     * The look-up is deferred to the Swing thread, so functionList and the text area are only
     * touched there.
     */
    public synchronized void setContext(Context context) {
        super.setContext(context);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateFunctionListModel();
            }
        });
    }

    private void updateFunctionListModel() {
        Context context = getContext();
        FunctionList oldList = functionList;
        // Getting the same cached list again leaves the subscription unchanged.
        FunctionList newList = functionList = context == null ? null : FunctionList.getFunctionsList(context);
        if (oldList != newList) {
            if (oldList != null) {
                oldList.removeFunctionListListener(listener);
            }
            if (newList != null) {
                newList.addFunctionListListener(listener);
                // A list disposed before the listener was added sends no further dispose event, so
                // the look-up is retried later to obtain a new list.
                if (newList.isDisposed()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            updateFunctionListModel();
                        }
                    });
                }
            }
        }
        refreshFunctionsList();
    }

    private void refreshFunctionsList()
    {
        // There is nothing to fill until getGUI has created the text area.
        if (textArea == null) {
            return;
        }
        textArea.setText("");

        if (functionList != null) {
            for (FunctionItem function : functionList.getFunctions()) {
                textArea.append(function.toString());
                textArea.append("\n");
            }
        }
    }

    public void open() {
    }

    /**
     * Relies on getGUI having run first, since the text area is created there.
     */
    public void activate() {
        textArea.requestFocusInWindow();
        super.activate();
    }

    public void update(Object o, UpdateMessage updateMessage) {
    }

    /**
     * Builds the text area and scroll pane once, on first request, and reuses them afterwards.
     */
    public Component getGUI() {
        if (scrollPane == null) {
            textArea = new JTextArea();
            scrollPane = new JScrollPane(textArea);
        }
        return scrollPane;
    }

    private static final class WeakListener extends WeakReference<FunctionListEditor> implements FunctionListListener {
        private WeakListener(FunctionListEditor referent) {
            super(referent);
        }

        /**
         * Runs the look-up again on the Swing thread, which yields a new list for the context, or
         * null.
         */
        public void functionListDisposed(final FunctionList list) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    FunctionListEditor editor = get();
                    if (editor == null) {
                        list.removeFunctionListListener(WeakListener.this);
                    } else {
                        editor.updateFunctionListModel();
                    }
                }
            });
        }

        public void functionListChanged(final FunctionList list) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    FunctionListEditor editor = get();
                    if (editor == null) {
                        list.removeFunctionListListener(WeakListener.this);
                    } else {
                        editor.refreshFunctionsList();
                    }
                }
            });
        }
    }
}
