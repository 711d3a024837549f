/*
 * Grid of label/value text rows with one extra component beside them spanning every row. The
 * constructor builds numLabelValuePairs rows of two labels, label in column 0 and value in column
 * 1, and puts the supplemental component in column 2; the accessors read and write row texts by
 * row index.
 */
package com.melsato.ui;

import com.melsato.Pair;
import com.melsato.PairImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusAreaPanel extends JPanel
{
    /**
     * Entry i holds the label and value JLabels of grid row i.
     */
    private final List<Pair<JLabel, JLabel>> labelValuePairs;
    /**
     * Kept so that a replacement supplemental component takes the same cell.
     */
    private final GridBagConstraints marqueeConstraints;

    private JComponent supplemental;

    public StatusAreaPanel(int numLabelValuePairs)
    {
        super(new GridBagLayout());
        setName("style:RocheLightBackground");

        labelValuePairs = new ArrayList<Pair<JLabel, JLabel>>(numLabelValuePairs);
        for (int labelValueIndex = 0; labelValueIndex < numLabelValuePairs; labelValueIndex++)
        {
            final JLabel label = new JLabel();
            final JLabel value = new JLabel();
            labelValuePairs.add(labelValueIndex, new PairImpl<JLabel, JLabel>(label, value));

            // The first row gets 12 pixels of top padding, later rows 4.
            int topInset = (labelValueIndex == 0 ? 12 : 4);
            GridBagConstraints labelConstraints = new GridBagConstraints(0, labelValueIndex, 1, 1, 0, 0, GridBagConstraints.WEST, 11, new Insets(topInset, 4, 4, 4), 0, 0);
            add(label, labelConstraints);

            // make the value pairs go hard left
            GridBagConstraints valueConstraints = new GridBagConstraints(1, labelValueIndex, 1, 1, 1, 1, GridBagConstraints.WEST, 11, new Insets(topInset, 4, 4, 4), 0, 0);
            add(value, valueConstraints);
        }

        // Column 2 spans all rows; with 3 pairs it covers rows 0 to 2.
        marqueeConstraints = new GridBagConstraints(2, 0, 1, numLabelValuePairs, 1, 1, GridBagConstraints.EAST, 11, new Insets(4, 4, 4, 4), 0, 0);
        supplemental = new JLabel();
        add(supplemental, marqueeConstraints);
    }

    public String getLabel(int index)
    {
        return labelValuePairs.get(index).getFirst().getText();
    }

    public void setLabel(String s, int index)
    {
        // Label text passes through UIUtilities.toPrompt; values are set exactly as given.
        labelValuePairs.get(index).getFirst().setText(UIUtilities.toPrompt(s));
    }

    public String getValue(int index)
    {
        return labelValuePairs.get(index).getSecond().getText();
    }

    public void setValue(String s, int index)
    {
        labelValuePairs.get(index).getSecond().setText(s);
    }

    public void setSupplementalComponent(JComponent updatedSupplemental)
    {
        // The old component is removed first, so only one component occupies the cell.
        remove(supplemental);
        supplemental = updatedSupplemental;
        add(supplemental, marqueeConstraints);
    }

    public Pair getLabelPair(int index)
    {
        return labelValuePairs.get(index);
    }

    public String[] getLocComments()
    {
        // Needs at least two rows; it returns rows 0 and 1, each as its label, a space and its
        // value.
        return (new String[]
        {
            getLabel(0) + " " + getValue(0), getLabel(1) + " " + getValue(1)
        });
    }
}
