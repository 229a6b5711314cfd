/*
 * Toolbar with a search field plus next and previous buttons that drive an ISearchHandler. Every
 * edit of the field clears the current highlighting and enables the action and buttons only while
 * the trimmed text is non-blank. Enter and the next button search forward, and the previous button
 * searches backward. search runs a new full search only when the text differs from the handler's
 * last search text, then steps to a match. When no match exists it tints the field pink, shows a
 * popup below the field and beeps. Escape empties the field and clears everything.
 */
package oracle.xquery.mapper.core.ui.mapper.views;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.xquery.mapper.core.common.util.FcStrUtil;
import oracle.xquery.mapper.core.ui.common.FcPopupMessageView;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;

/**
 * Search toolbar.
 *
 */
public class SearchToolbar extends JToolBar
{
    private static final long serialVersionUID = 0;

    private static final String SEARCH_TIP =
        "Type text and press <Enter> to search for and highlight matches.  Press <Esc> to clear.";
    private static final String TEXT_NOT_FOUND_TIP = "Text not found";

    /**
     * Search handler.
     */
    private ISearchHandler _searchHandler;
    private AbstractAction _searchAction;
    private JTextField _searchText;
    /**
     * Captured before any tint so clearSearch and a successful search can restore the field's
     * normal background.
     */
    private Color _originalTextBgColor;
    private AbstractButton _prevBtn;
    private AbstractButton _nextBtn;
    /**
     * Shows the not-found message; clearSearch dismisses it.
     */
    private FcPopupMessageView _popupMsgView;

    /**
     * Search handler interface.
     */
    public interface ISearchHandler
    {
        /**
         * Clears search highlighting.
         */
        void clearSearch();

        /**
         * Searches and highlights all matches. Also reveals first match.
         * @param searchText text to be searched
         * @return the total number of matches found
         */
        int doSearch(String searchText);

        /**
         * Returns the most recent search text.
         * @return the most recent search text
         */
        String getLastSearchText();

        /**
         * Returns the total matched count.
         * @return <code>0</code> not matched
         */
        int getMatchedCount();

        /**
         * Highlights the previous match.
         * @return the previous matched index
         */
        int revealPrevMatch();

        /**
         * Highlights the next match.
         * @return the next matched index
         */
        int revealNextMatch();
    }

    /**
     * The constructor.
     *
     * @param searchHandler the search handler
     */
    public SearchToolbar(ISearchHandler searchHandler)
    {
        super();
        setBorder(BorderFactory.createEmptyBorder());
        _searchHandler = searchHandler;
        // Components must exist before hookListeners, which attaches listeners to _searchText.
        createComponents();
        hookListeners();
        setBorder(BorderFactory.createEmptyBorder());
    }

    private void createComponents()
    {
        _popupMsgView = new FcPopupMessageView();
        setRollover(true);
        setFloatable(false);
        setOpaque(false);

        JLabel searchLb = new JLabel(FcUIHelper.getIcon("find.png"));
        searchLb.setToolTipText(SEARCH_TIP);
        add(searchLb);

        _searchText = new JTextField();
        // Fixes the maximum size to the preferred size of 15 columns so the toolbar layout cannot
        // stretch the field.
        _searchText.setColumns(15);
        _searchText.setMaximumSize(
             new Dimension(_searchText.getPreferredSize().width, _searchText.getPreferredSize().height));
        _originalTextBgColor = _searchText.getBackground();
        _searchText.setToolTipText(SEARCH_TIP);
        add(Box.createHorizontalStrut(3));
        add(_searchText);

        _nextBtn = FcUIHelper.createToolbarActionButton(
                new AbstractAction("Find next", FcUIHelper.getIcon("next.png"))
                {
                    private static final long serialVersionUID = 0;

                    public void actionPerformed(ActionEvent e)
                    {
                        searchNext();
                    }
                });
        _nextBtn.setOpaque(false);
        // Both buttons start disabled and are enabled by enableDisable once the field has
        // non-blank text.
        _nextBtn.setEnabled(false);
        add(_nextBtn);

        _prevBtn = FcUIHelper.createToolbarActionButton(
                new AbstractAction("Find previous", FcUIHelper.getIcon("previous.png"))
                {
                    private static final long serialVersionUID = 0;

                    public void actionPerformed(ActionEvent e)
                    {
                        searchPrev();
                    }
                });
        _prevBtn.setOpaque(false);
        _prevBtn.setEnabled(false);
        add(_prevBtn);
    }

    private void hookListeners()
    {
        // Attached to the field as its action listener, so Enter searches forward just like the
        // next button.
        _searchAction = new AbstractAction("Search", FcUIHelper.getIcon("find.png"))
                        {
                            private static final long serialVersionUID = 0;

                            public void actionPerformed(ActionEvent e)
                            {
                                searchNext();
                            }
                        };
        _searchAction.setEnabled(false);
        _searchAction.putValue(Action.SHORT_DESCRIPTION, SEARCH_TIP);
        _searchText.addActionListener(_searchAction);

        _searchText.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyTyped(KeyEvent e)
            {
                // keyTyped delivers the Escape character, whose code equals VK_ESCAPE.
                if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
                {
                    // Emptying a non-empty field also fires removeUpdate, which runs enableDisable
                    // and so clearSearch before the explicit call below.
                    _searchText.setText(null);
                    clearSearch();
                }
            }
        });

        // Each insert, removal or attribute change re-evaluates the enabled state and clears
        // highlighting, so highlights from old text never stay after an edit.
        _searchText.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                enableDisable();
            }
            public void insertUpdate(DocumentEvent e)
            {
                enableDisable();
            }
            public void removeUpdate(DocumentEvent e)
            {
                enableDisable();
            }
        });
    }

    private void enableDisable()
    {
        // Uses the trimmed text, so a field holding only spaces keeps everything disabled.
        boolean hasText = ! FcStrUtil.isBlank(getSearchText());
        _searchAction.setEnabled(hasText);
        _prevBtn.setEnabled(hasText);
        _nextBtn.setEnabled(hasText);
        // Any edit also resets the pink tint and dismisses a not-found popup.
        clearSearch();
    }

    private String getSearchText()
    {
        // Trimming makes " foo" and "foo" the same search, which matters for the last-search
        // comparison.
        return _searchText.getText().trim();
    }

    /**
     * Clears search highlighting.
     */
    public void clearSearch()
    {
        // Resets the handler, the background and the popup together so no not-found state outlives
        // the highlighting.
        _searchHandler.clearSearch();
        _searchText.setBackground(_originalTextBgColor);
        _popupMsgView.dismissPopup();
    }

    private void searchPrev()
    {
        search(false);
    }

    private void searchNext()
    {
        search(true);
    }

    /**
     * Runs a full search only when the text differs from the handler's last search, then steps to
     * the next or previous match; a new search starts before the first match.
     */
    private void search(boolean next)
    {
        String searchText = getSearchText();
        // With last search "ab" and field "ab", only the next or previous step runs; changing the
        // field to "abc" triggers doSearch first.
        if (! searchText.equals(_searchHandler.getLastSearchText()))
        {
            _searchHandler.doSearch(searchText);
        }

        if (next) {
            _searchHandler.revealNextMatch();
        } else {
            _searchHandler.revealPrevMatch();
        }
        // Any count of zero or below is treated as no match.
        boolean noMatches = _searchHandler.getMatchedCount() <= 0;
        _searchText.setBackground(noMatches ? Color.pink : _originalTextBgColor);
        if (noMatches)
        {
            // Places the popup 4 pixels below the field in toolbar coordinates; a field at y=2
            // with height 20 gives y=26.
            Point loc = _searchText.getLocation();
            loc.y += _searchText.getHeight() + 4;
            _popupMsgView.showPopup(TEXT_NOT_FOUND_TIP, this, loc);
            FcUIHelper.beep();
        }
    }
}
