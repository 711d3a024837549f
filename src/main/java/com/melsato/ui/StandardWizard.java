/*
 * Multi-page dialog that shows one form at a time as a card and moves through them with Back,
 * Next, Finish and Cancel buttons. buildUI puts every form into a WizardLayoutPanel, using the
 * form's position as its card name, and then shows the start page. next pushes onto a stack of
 * visited indexes and back pops from it; both go through setSelectedIndex, which switches the card
 * and refreshes the title, header, footer and description. Next and Finish first ask the current
 * page, when it is Commitable, whether it can commit. Finish then commits every Commitable form
 * and disposes the dialog.
 */
package com.melsato.ui;

import com.melsato.ui.action.ActionBarFactory;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.action.StandardActions;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

public class StandardWizard extends BaseDialog
{
    /**
     * Default size for every page; initialize stores it and buildUI applies it to each form.
     */
    private static final Dimension STANDARD_PAGE_SIZE = new Dimension(400, 200);

    private WizardLayoutPanel mainPanel;
    /**
     * Index shown first by buildUI; it stays 0 unless setStartPage is called before the UI is
     * built.
     */
    private int startPageIndex;
    /**
     * History of shown page indexes, with the page now on screen on top; Back pops it, so the way
     * back follows the pages actually visited rather than index order.
     */
    private final Stack<Integer> pageIndexes = new Stack<Integer>();

    public StandardWizard(Component referenceComponent, String title, boolean modal)
    {
        this(UIUtilities.getFrameForComponent(referenceComponent), title, modal);
    }

    public StandardWizard(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }

    public StandardWizard(Dialog owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }

    public StandardWizard()
    {
        this((Frame) null, "", false);
    }

    protected void initialize()
    {
        super.initialize();
        setPagesPreferredSize(STANDARD_PAGE_SIZE);
    }


    public void setStartPage(int startPageIndex)
    {
        this.startPageIndex = startPageIndex;
    }

    protected void buildUI()
    {
        // Element 0 of the button bar becomes the panel's button row, so the bar is built by
        // getButtonBarElements before the layout panel exists.
        mainPanel = new WizardLayoutPanel(getButtonBarElements()[0]);
        mainPanel.setBorder(BorderFactory.createEmptyBorder());

        // Card names are each form's position as text ("0", "1", "2" and so on); setSelectedIndex
        // and replaceForm look cards up by the same string.
        int formIndex = 0;
        for (Component form : getForms())
        {
            form.setPreferredSize(getPagesPreferredSize());
            mainPanel.addPanel(form, Integer.toString(formIndex++));
        }

        setContentPane(mainPanel);

        // Clearing first means a rebuilt dialog starts with exactly one history entry, so Back
        // does nothing on the start page.
        pageIndexes.clear();
        next(startPageIndex);
    }

    public Component[] getButtonBarElements()
    {
        if (buttonBarElements == null)
        {
            // Built once and cached in the inherited field; the actions are passed in bar order:
            // back, next, finish, cancel.
            buttonBarElements = ActionBarFactory.create(ActionBarFactory.BarType.BackNextFinishCancel,
                    new Action[]{
                        backAction,
                        nextAction,
                        finishAction,
                        cancelAction
                    }, getRootPane());
        }

        return buttonBarElements;
    }

    /**
     * Each constant carries the action name that getButton compares with the Name value of a bar
     * button's action.
     */
    public enum ButtonTypes
    {
        Back("Back"),
        Next("Next"),

        Finish("Finish"),
        Cancel("Cancel"),

        Help("Help");

        private final String actionName;

        ButtonTypes(String actionName)
        {
            this.actionName = actionName;
        }

        public String getActionName()
        {
            return actionName;
        }
    }

    protected Action backAction = new ActionPerformer(StandardActions.Back)
    {
        public void actionPerformed(ActionEvent e)
        {
            onBack();
        }
    };

    protected Action nextAction = new ActionPerformer(StandardActions.Next)
    {
        public void actionPerformed(ActionEvent e)
        {
            onNext();
        }
    };

    protected Action finishAction = new ActionPerformer(StandardActions.Finish)
    {
        public void actionPerformed(ActionEvent e)
        {
            onFinish();
        }
    };

    /**
     * Commits every Commitable form, not only the current one, skipping null entries and other
     * form types, then marks the dialog committed.
     */
    public void commit()
    {
        for (JComponent form : getForms())
        {
            if (null != form && form instanceof Commitable)
            {
                Commitable commitable = (Commitable) form;
                commitable.commit();
            }
        }

        setCommitted(true);
    }

    /**
     * A Commitable page blocks Finish while canCommit is false, and any other page finishes at
     * once; with no current page nothing happens.
     */
    protected void onFinish()
    {
        JComponent form = getCurrentPage();
        if (form != null)
        {
            if (form instanceof Commitable)
            {
                Commitable commitable = (Commitable) form;
                if (commitable.canCommit())
                {
                    commit();
                    dispose();
                }
            }
            else
            {
                commit();
                dispose();
            }
        }
    }

    /**
     * Same check as onFinish: a Commitable page must report canCommit before the wizard advances.
     */
    protected void onNext()
    {
        JComponent form = getCurrentPage();
        if (form != null)
        {
            if (form instanceof Commitable)
            {
                Commitable commitable = (Commitable) form;
                if (commitable.canCommit())
                {
                    next(calculateNext());
                }
            }
            else
            {
                next(calculateNext());
            }
        }
    }

    protected void onBack()
    {
        back();
    }

    /**
     * With 3 forms and index 1 this gives 2; at index 2, the last, it gives 2 again, so next
     * pushes the same index and the page stays.
     */
    protected int calculateNext()
    {
        if (isLastPage())
        {
            return (currentPageIndex);
        }
        else
        {
            return (currentPageIndex + 1);
        }
    }

    /**
     * Every forward move goes through here, so the history stays in step with the shown page;
     * subclasses change the route by overriding calculateNext.
     */
    private void next(int index)
    {
        pageIndexes.push(index);
        setSelectedIndex(index);
    }

    /**
     * With at least two history entries it drops the current page and shows the one beneath it;
     * otherwise it does nothing.
     */
    private void back()
    {
        if (pageIndexes.size() > 1)
        {
            pageIndexes.pop();
            // lastElement of a Stack is its top, which is the page to show now.
            setSelectedIndex(pageIndexes.lastElement());
        }
    }

    public void setSelectedIndex(int index)
    {
        super.setSelectedIndex(index);

        mainPanel.selectPanel(Integer.toString(index));

        if (!getForms().isEmpty())
        {
            // index must lie inside the forms list, otherwise get throws.
            JComponent form = getForms().get(index);
            // Form texts are wrapped in HTML font markup, with a bold size 5 title, a size 4
            // header and a size 3 footer.
            mainPanel.getTitleComponent().setText("<font name='Arial' color=\"#006EC7\" size=5><b>" + getFormTitle(form) + "</b></font>");
            mainPanel.getHeaderComponent().setText("<font name='Arial' size=4>" + getFormHeader(form) + "</font>");
            mainPanel.getFooterComponent().setText("<font name='Arial' size=3>" + getFormFooter(form) + "</font>");
            mainPanel.setDescription(getFormDescription(form));
        }
    }

    public JButton getButton(ButtonTypes buttonType)
    {
        for (Component comp : getButtonBarElements())
        {
            if (comp instanceof JButton)
            {
                JButton button = (JButton) comp;
                // Example: ButtonTypes.Next matches the button whose action Name value is "Next";
                // buttons are tested in bar order and the first match wins.
                if (button.getAction().getValue("Name").equals(buttonType.getActionName()))
                {
                    return button;
                }
            }
        }
        // When nothing matches, a new button that is in no container is returned, so callers never
        // get null and changes to it show nowhere.
        return new JButton();
    }

    /**
     * On the last page Next is hidden and Finish shown, otherwise the reverse; Back is enabled
     * away from the first page unless isBackEnabled is overridden.
     */
    public void adjustButtons()
    {
        getButton(ButtonTypes.Back).setEnabled(isBackEnabled());

        boolean lastPageState = isLastPage();
        getButton(ButtonTypes.Next).setVisible(!lastPageState);
        getButton(ButtonTypes.Finish).setVisible(lastPageState);

        adjustDefaultButton();
    }

    protected boolean isBackEnabled()
    {
        return !isFirstPage();
    }

    /**
     * Makes Enter press Next when it is enabled and visible, otherwise Finish under the same test;
     * if neither qualifies, the root pane's default button is left as it was.
     */
    public void adjustDefaultButton()
    {
        JButton nextButton = getButton(ButtonTypes.Next);
        JButton finishButton = getButton(ButtonTypes.Finish);

        if (nextButton != null && nextButton.isEnabled() && nextButton.isVisible())
        {
            getRootPane().setDefaultButton(nextButton);
        }
        else if (finishButton != null && finishButton.isEnabled() && finishButton.isVisible())
        {
            getRootPane().setDefaultButton(finishButton);
        }
    }

    protected boolean isFirstPage()
    {
        return (0 == currentPageIndex);
    }

    protected boolean isLastPage()
    {
        // With 3 forms this is true at index 2; with no forms it compares against -1.
        return (getForms().size() - 1 == currentPageIndex);
    }

    public void removeForm(int page)
    {
        removeForm(getForms().get(page));
    }

    public void replaceForm(JComponent newForm, int index)
    {
        // The old form is read before super.replaceForm so its card can still be removed; the new
        // card takes the same index name, and mainPanel must already exist, so buildUI has to have
        // run.
        JComponent existingForm = formsList.get(index);
        super.replaceForm(newForm, index);

        mainPanel.replace(existingForm, newForm, String.valueOf(index));
    }

    public List<Integer> getPageIndexes()
    {
        // Read-only view over the live history, so it reflects later moves.
        return (Collections.unmodifiableList(pageIndexes));
    }
}
