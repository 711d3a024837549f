/*
 * Lays out a wizard page: a description area on the left spanning all rows, and on the right a
 * title, a header, a card area holding the pages, a footer and the button row. Pages are cards in
 * a CardLayout keyed by name. addPanel shows only the first page ever added, and later adds just
 * register more cards. selectPanel switches between them.
 */
package com.melsato.ui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class WizardLayoutPanel extends JPanel
{
    private Component buttonPanel;

    /**
     * Holds at most one description component, which fills it.
     */
    private final JPanel descriptionContainer = new JPanel(new GridLayout());
    private final JPanel wizardPanelContainer = new JPanel();

    private final StyleLabel titleLabel = new StyleLabel();
    private final StyleLabel headerLabel = new StyleLabel();
    private final StyleLabel footerLabel = new StyleLabel();

    private final CardLayout cardLayout = new CardLayout();
    /**
     * False until the first page is added, so only that first page is shown automatically.
     */
    private boolean subsequentAdd;

    public WizardLayoutPanel(Component buttonPanel)
    {
        this.buttonPanel = buttonPanel;
        initialize();
    }

    private void initialize()
    {
        setLayout(new GridBagLayout());
        wizardPanelContainer.setForeground(Color.darkGray);
        wizardPanelContainer.setLayout(cardLayout);

        // Column 0 spans rows 0 to 4 with zero weight and keeps its preferred width, while the
        // right column takes all spare width.
        add(descriptionContainer, new GridBagConstraints(0, 0, 1, 5, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 4), 0, 0));

        add(titleLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
        add(headerLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
        // Only the card area has vertical weight, so any extra height goes to the page.
        add(wizardPanelContainer, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 4, 4, 4), 0, 0));
        add(footerLabel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));

        add(buttonPanel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));

        setName("style:RocheDialogBackgroundStyle");
    }

    public void addPanel(Component component, String name)
    {
        // Flips the card area back to its first card before each add.
        cardLayout.first(wizardPanelContainer);
        wizardPanelContainer.add(name, component);
        // The container add already registered the name with the CardLayout; this registers the
        // same name again.
        cardLayout.addLayoutComponent(component, name);
        if (!subsequentAdd)
        {
            selectPanel(name);
            subsequentAdd = true;
        }
    }

    public void replace(Component oldPanel, Component newPanel, String name)
    {
        // The replacement keeps the given name but is not shown, because subsequentAdd is already
        // set; it appears once that name is selected.
        removePanel(oldPanel);
        addPanel(newPanel, name);
    }

    public void removePanel(Component component)
    {
        wizardPanelContainer.remove(component);
        // Removed from both the container and the layout, so the name no longer maps to it.
        cardLayout.removeLayoutComponent(component);
    }

    public JTextComponent getTitleComponent()
    {
        return titleLabel;
    }

    public JTextComponent getHeaderComponent()
    {
        return headerLabel;
    }

    public JTextComponent getFooterComponent()
    {
        return footerLabel;
    }

    public void setDescription(Component description)
    {
        // null hides the area but keeps its old content; the next non-null call replaces that
        // content.
        if (description == null)
        {
            descriptionContainer.setVisible(false);
        }
        else
        {
            descriptionContainer.removeAll();
            descriptionContainer.add(description);
            descriptionContainer.setVisible(true);
        }
    }

    public void selectPanel(String name)
    {
        // With no cards nothing is shown; an unknown name leaves the current card in place.
        if (wizardPanelContainer.getComponentCount() > 0)
            cardLayout.show(wizardPanelContainer, name);
    }
}
