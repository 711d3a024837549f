/*
 * Holds a dialog made of form pages, each registered with a PresentationModel and optional title,
 * header, footer, description and help id, all kept in maps keyed by the page component. Every
 * constructor ends in initialize, which puts the Ok, Cancel and Close actions into dialogActions.
 * The first setVisible(true) runs buildUI and then postBuildUI, which routes Escape and the window
 * close button to cancel, packs and centers the dialog. The Ok action runs commit: canCommit asks
 * the Commitable models in page order and, on the first refusal, selects that page; otherwise
 * every Commitable model commits and the dialog disposes. dispose calls release, which empties the
 * maps and nulls the action fields.
 */
package com.melsato.ui;

import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.action.StandardActions;
import com.jgoodies.binding.PresentationModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

/**
 * Base class for dialogs made of forms, each backed by a presentation model. Derived classes build the contents in
 * {@link #buildUI()}; on "ok" every model that is {@link Commitable} is checked and committed.
 */
public abstract class BaseDialog extends JDialog implements Commitable {
    /**
     * An empty inset of 8 pixels on every side, for subclasses to put around their contents.
     */
    protected static final Border WINDOW_BORDER = BorderFactory.createEmptyBorder(8, 8, 8, 8);

    /**
     * Per-page texts keyed by the page component; the getters return "" for a page with no entry.
     */
    private final Map<Component, String> formTitles = new HashMap<Component, String>(10);
    private final Map<Component, String> formHeaders = new HashMap<Component, String>(10);
    private final Map<Component, String> formFooters = new HashMap<Component, String>(10);
    /**
     * Descriptions are components rather than strings, and getFormDescription returns null for a
     * page without one.
     */
    private final Map<Component, Component> formDescriptions = new HashMap<Component, Component>(10);
    /**
     * Filled only by addForm, and only when a help topic id is given.
     */
    private final Map<Component, String> formHelpIds = new HashMap<Component, String>(10);
    // form's page to model mapping
    private final Map<JComponent, PresentationModel> formsMap = new HashMap<JComponent, PresentationModel>(10);
    // standard actions of the dialog, keyed by their action identifier
    private final Map<Enum, Action> dialogActions = new HashMap<Enum, Action>(5);
    /**
     * Makes setVisible run buildUI and postBuildUI once per dialog, however often it is shown.
     */
    private boolean built;

    /**
     * -1 means no page is selected, and getCurrentPage returns null then.
     */
    protected int currentPageIndex = -1;

    /**
     * The order of this list is the page order used by the index-based methods and the order in
     * which models are checked and committed.
     */
    protected List<JComponent> formsList = new ArrayList<JComponent>(10);

    /**
     * Closing the window goes through cancel, so canDismiss can keep the dialog open; postBuildUI
     * pairs this listener with DO_NOTHING_ON_CLOSE.
     */
    private WindowListener windowClosingListener = new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            cancel();
        }
    };
    /**
     * Field initializers run before the constructor body, so these actions already exist when
     * initialize registers them.
     */
    protected Action okAction = new ActionPerformer(StandardActions.Ok) {
        public void actionPerformed(ActionEvent e) {
            ok();
        }
    };
    protected Action cancelAction = new ActionPerformer(StandardActions.Cancel) {
        public void actionPerformed(ActionEvent e) {
            cancel();
        }
    };

    /**
     * Returns the live map; initialize fills it with Ok, Cancel and Close, but not Help.
     */
    public Map<Enum, Action> getDialogActions() {
        return dialogActions;
    }

    protected Action closeAction = new ActionPerformer(StandardActions.Close) {
        public void actionPerformed(ActionEvent e) {
            cancel(); // by default, the same as the Cancel function
        }
    };
    protected Action helpAction = new ActionPerformer(StandardActions.Help) {
        public void actionPerformed(ActionEvent e) {
            help();
        }
    };

    private void help() {
    }

    protected BaseDialog() throws HeadlessException {
        initialize();
    }

    protected BaseDialog(Component referenceComponent, String title, boolean modal) {
        super(UIUtilities.getFrameForComponent(referenceComponent), title, modal);
        initialize();
    }

    protected BaseDialog(Frame owner) throws HeadlessException {
        super(owner);
        initialize();
    }

    protected BaseDialog(Frame owner, String title) throws HeadlessException {
        super(owner, title);
        initialize();
    }

    protected BaseDialog(Frame owner, boolean modal) throws HeadlessException {
        super(owner, modal);
        initialize();
    }

    protected BaseDialog(Frame owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        initialize();
    }

    protected BaseDialog(Dialog dialog, String title, boolean modal) {
        super(dialog, title, modal);
        initialize();
    }


    /**
     * release runs first, so the maps and actions are cleared before the window itself is
     * released.
     */
    public void dispose() {
        release();
        super.dispose();
    }

    /**
     * After this, okAction and the other action fields are null, so setOkEnabled must not be
     * called on a disposed dialog.
     */
    protected void release() {
        removeWindowListener(windowClosingListener);
        windowClosingListener = null;

        formDescriptions.clear();
        formTitles.clear();
        formHeaders.clear();
        formFooters.clear();
        formHelpIds.clear();
        formsList.clear();
        formsMap.clear();

        // clean up the actions
        dialogActions.clear();
        okAction = null;
        cancelAction = null;
        closeAction = null;
        helpAction = null;
    }

    /**
     * dialogActions gets its entries only here, so a subclass that overrides this must call it to
     * keep them.
     */
    protected void initialize() {
        setResizable(false);
        dialogActions.put(StandardActions.Ok, okAction);
        dialogActions.put(StandardActions.Cancel, cancelAction);
        dialogActions.put(StandardActions.Close, closeAction);
    }

    /**
     * The root pane activates this button on Enter.
     */
    public void setDefaultButton(JButton button) {
        getRootPane().setDefaultButton(button);
    }

    public final Container getBanner() {
        return banner;
    }

    public void setBanner(Container newBanner) {
        banner = newBanner;
    }

    /**
     * Every button bound to okAction follows this state, since they share the one Action.
     */
    public void setOkEnabled(boolean okEnabled) {
        okAction.setEnabled(okEnabled);
    }

    protected Container banner;
    /**
     * Set by subclasses; getButton scans it, so it must be set before getButton is called.
     */
    protected Component[] buttonBarElements;

    public Component[] getButtonBarElements() {
        return buttonBarElements;
    }

    /**
     * Returns the first AbstractButton in the button bar whose Action equals the given one, or
     * null when action is null or no button matches.
     */
    public AbstractButton getButton(Action action) {
        for (Component component : getButtonBarElements()) {
            if (component instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) component;
                if (action != null && action.equals(button.getAction())) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * the commit has succeeded.
     */
    private boolean committed;

    /**
     * Lets subclasses mark the outcome themselves; commit sets it to true and setVisible(true)
     * resets it to false.
     */
    protected void setCommitted(boolean state) {
        committed = state;
    }

    public boolean isCommitted() {
        return committed;
    }

    public void addForm(JComponent page, PresentationModel presentationModel) {
        addForm(page, presentationModel, null);
    }

    /**
     * The preferred page size applies only to pages added after setPagesPreferredSize; pages added
     * earlier keep their own size.
     */
    public void addForm(JComponent page, PresentationModel presentationModel, String helpTopicID) {
        formsList.add(page);
        formsMap.put(page, presentationModel);
        // The name selects the background style applied to the page.
        page.setName("style:RocheDialogBackgroundStyle"); // set proper background
        if (pagesPreferredSize != null) {
            page.setPreferredSize(pagesPreferredSize);
        }
        if (helpTopicID != null) {
            formHelpIds.put(page, helpTopicID);
        }
    }

    public final void removeForm(JComponent form) {
        formsList.remove(form);
        formsMap.remove(form);
    }

    /**
     * index must lie within the page list, or get throws IndexOutOfBoundsException. The model,
     * title, header, footer and description move from the old page to the new one, and a missing
     * entry moves across as a null value.
     */
    public void replaceForm(JComponent newForm, int index) {
        JComponent existingForm = formsList.get(index);
        formsList.set(index, newForm);
        PresentationModel value = formsMap.get(existingForm);
        formsMap.remove(existingForm);
        formsMap.put(newForm, value);

        String title = formTitles.get(existingForm);
        formTitles.remove(existingForm);
        formTitles.put(newForm, title);
        String header = formHeaders.get(existingForm);
        formHeaders.remove(existingForm);
        formHeaders.put(newForm, header);
        String footer = formFooters.get(existingForm);
        formFooters.remove(existingForm);
        formFooters.put(newForm, footer);
        Component description = formDescriptions.get(existingForm);
        formDescriptions.remove(existingForm);
        formDescriptions.put(newForm, description);
    }

    /**
     * The dialog closes only when canDismiss agrees, so a subclass can veto closing by overriding
     * canDismiss.
     */
    protected void cancel() {
        if (canDismiss()) {
            dispose();
        }
    }

    /**
     * Asking focus to leave the current owner and come back gives that component's focus-lost
     * handling a chance to run before the dialog closes. The base version always allows closing.
     */
    protected boolean canDismiss() {
        Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (comp != null)  {
            comp.transferFocus();
            comp.requestFocus();
        }
        return true;
    }

    public JComponent getCurrentPage() {
        // Guards both the -1 start value and an index left stale by removing pages.
        if (currentPageIndex >= 0 && currentPageIndex < formsList.size()) {
            return formsList.get(currentPageIndex);
        }
        return null;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    /**
     * Returns the live list; changes to it change the dialog's pages.
     */
    public List<JComponent> getForms() {
        return formsList;
    }

    /**
     * makes and "ok" handling, like committing the data changes.
     */
    protected void ok() {
        // On a refused commit the dialog stays open, with the refusing page selected by commit.
        commit();
        if (isCommitted()) {
            dispose();
        }

    }

    /**
     * Example: with three pages whose second model refuses canCommit, commitFailureForm is that
     * page, index becomes 1, page 1 is selected and no model is committed. committed keeps its
     * earlier value on refusal.
     */
    public void commit() {
        if (!canCommit()) {
            int index = formsList.indexOf(commitFailureForm);
            // A failure page that is no longer in the list falls back to the first page.
            index = index == -1 ? 0 : index;
            setSelectedIndex(index);
            return;
        }

        // commit form's model
        for (JComponent form : formsList) {
            // Null pages are skipped, and models that are not Commitable are left alone. Commits
            // start only after every model has passed canCommit.
            if (form != null) {
                PresentationModel pm = formsMap.get(form);
                if (pm instanceof Commitable) {
                    Commitable commiter = (Commitable) pm;
                    commiter.commit();
                }
            }
        }
        committed = true;
    }

    /**
     * A page whose model is not Commitable counts as ready. The first refusing non-null page is
     * stored in commitFailureForm for commit to select; a full pass clears it.
     */
    public boolean canCommit() {
        for (JComponent form : formsList) {
            PresentationModel pm = formsMap.get(form);
            boolean canCommit = true;
            if (pm instanceof Commitable) {
                Commitable commiter = (Commitable) pm;
                canCommit = commiter.canCommit();
            }

            if (form != null && !canCommit) {
                commitFailureForm = form;
                return false;
            }

        }
        commitFailureForm = null;
        return true;
    }

    /**
     * Written by canCommit and read by commit right after it.
     */
    private JComponent commitFailureForm;

    /**
     * Sets the index without a bounds check. Focus is requested through invokeLater, so it runs
     * after the pending events, including any layout changes from adjustButtons.
     */
    public void setSelectedIndex(int index) {
        currentPageIndex = index;
        adjustButtons();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                adjustFocusToFirst();
            }
        });
    }

    /**
     * adjusting of the focus to the first focusable component of the current form page
     */
    public void adjustFocusToFirst() {
        // currentPageIndex must be a valid page index, and the page must sit under a focus cycle
        // root, as the next lookup assumes.
        JComponent form = getForms().get(currentPageIndex);
        form.requestFocusInWindow();
        form.requestFocus();
        // set it to the first possible focus element:
        FocusTraversalPolicy focuser = form.getFocusCycleRootAncestor().getFocusTraversalPolicy();
        if (focuser != null) {
            Component focusableComponent = focuser.getFirstComponent(form);
            // Steps through the policy's order past components that cannot take focus; the loop
            // ends at null when none can.
            while (focusableComponent != null && !focusableComponent.isFocusable()) {
                Component compAfter = focuser.getComponentAfter(form, focusableComponent);
                focusableComponent = compAfter;
            }
            if (focusableComponent != null && focusableComponent.isFocusable()) {
                focusableComponent.requestFocus();
            }

            // then prefer the default component of the current form page, if the policy names one
            Component firstCompToFocus = focuser.getDefaultComponent(form);
            if (firstCompToFocus != null) {
                firstCompToFocus.requestFocus();
            }

        }
    }

    /**
     * Hook for subclasses to update their buttons when the selected page changes.
     */
    public void adjustButtons() {
    }


    /**
     * committed is reset on each showing, so isCommitted reports only the outcome of the current
     * one.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            committed = false;
            // build the contents once, right before the dialog is first shown
            if (!built) {
                built = true;
                // buildUI must come before postBuildUI, whose pack sizes the window to the built
                // contents.
                buildUI();
                postBuildUI();
            }
        }
        super.setVisible(visible);
    }

    protected void postBuildUI() {

        // The cast assumes the content pane is a JComponent, as the default one is.
        JComponent contentPane = (JComponent) super.getContentPane();

        // Without DO_NOTHING_ON_CLOSE the window would close on its own before cancel could
        // consult canDismiss.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        contentPane.getActionMap().put("cancel", cancelAction);
        // Escape pressed anywhere inside the content pane fires cancelAction.
        contentPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
        addWindowListener(windowClosingListener);

        pack();
        // center the dialog over its owner
        UIUtilities.centerComponent(this, getOwner());
    }

    /**
     * Builds the contents of the dialog; called once, right before the dialog is first shown.
     */
    protected abstract void buildUI();

    private Dimension pagesPreferredSize;

    public void setPagesPreferredSize(Dimension prefSize) {
        // Stores a copy, so later changes to the caller's Dimension have no effect; prefSize must
        // not be null.
        pagesPreferredSize = (Dimension) prefSize.clone();
    }

    public Dimension getPagesPreferredSize() {
        return pagesPreferredSize;
    }

    public String getFormTitle(JComponent form) {
        String title = formTitles.get(form);
        return title == null ? "" : title;
    }

    public String getFormHeader(Component form) {
        String header = formHeaders.get(form);
        return header == null ? "" : header;
    }

    public void setFormTitle(Component form, String title) {
        formTitles.put(form, title);
    }

    public void setFormHeader(Component form, String header) {
        formHeaders.put(form, header);
    }

    public String getFormFooter(Component form) {
        String footer = formFooters.get(form);
        return footer == null ? "" : footer;
    }

    public void setFormFooter(Component form, String footer) {
        formFooters.put(form, footer);
    }

    public Component getFormDescription(Component form) {
        return formDescriptions.get(form);
    }

    public void setFormDescription(Component form, Component description) {
        formDescriptions.put(form, description);
    }

}
