package com.melsato.ui;

import com.melsato.ui.action.ActionBarFactory;
import com.jgoodies.binding.PresentationModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Dialog showing a single form with OK and Cancel buttons.
 */
public class StandardDialog extends BaseDialog {

    // Fields ****************************************************************

	private JPanel mainPanel;
	
    // Constructors **********************************************************

    /**
     * Constructs a nonmodal dialog with empty title owned by no owner.
     */
    public StandardDialog() {
        // The cast selects the Frame overload; a bare null would match the Window, Frame and
        // Dialog constructors ambiguously.
        this((Frame)null, "", false);
    }

    /**
     * Constructs a dialog with the specified owner, title, and modality.
     *
     * @param owner  the owner
     * @param title  the dialog title; blank string if null is given
     * @param modal true if the dialog is to be modal
     */
    public StandardDialog(Window owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    /**
     * Constructs a dialog with the specified owner, title, and modality.
     *
     * @param owner  the owner
     * @param title  the dialog title; blank string if null is given
     * @param modal  true if the dialog is to be modal
     */
    public StandardDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    /**
     * Constructs a dialog with the specified owner, title, and modality.
     *
     * @param owner  the owner
     * @param title  the dialog title; blank string if null is given
     * @param modal  true if the dialog is to be modal
     */
    public StandardDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }


	//// Managing Forms **************************************************

    public void addForm(JComponent page, PresentationModel presentationModel) {
        // Only one form is allowed. The check runs before delegating, so a rejected call leaves
        // the existing form in place.
        if (!getForms().isEmpty()) {
            throw new UnsupportedOperationException(
                "Cannot add more than one form to a dialog."
            );
        }
        super.addForm(page, presentationModel);
    }

    //// Creating Buttons Elements ***************************************

    /**
     * Creates button bar elements for this dialog. This implementation
     * is simply getting OK and Cancel actions.
     */
    public Component[] getButtonBarElements() {
        // Built lazily once and cached, so every caller gets the same button components.
        if (buttonBarElements == null) {
            buttonBarElements =
                ActionBarFactory.create(
                    ActionBarFactory.BarType.OkCancel,
                    new Action[] {
                        okAction,
                        cancelAction },
                        getRootPane()
                );
        }
        return buttonBarElements;
    }
    
    
    // Building the UI *******************************************************

    protected JPanel createMainPanel() {
        mainPanel = new JPanel();
        mainPanel.setOpaque(true);
        mainPanel.setName("style:RocheDialogBackgroundStyle");
        mainPanel.setBorder(WINDOW_BORDER);
        mainPanel.setLayout(new BorderLayout());

        if (banner != null) {
        	mainPanel.add(banner, BorderLayout.NORTH);
        }
        
        // Only the first form is shown
        Component page = formsList.get(0);

        mainPanel.add(page, BorderLayout.CENTER);
        

    	// Element 0 must be a JComponent bar, or this cast fails.
    	JComponent buttonBar = (JComponent)getButtonBarElements()[0];
    	buttonBar.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
    	mainPanel.add(buttonBar, BorderLayout.SOUTH); 		

    	return mainPanel;
    }

    protected void buildUI() {
        Container contentPane = getContentPane();
        // Build the main panel ...
        mainPanel = createMainPanel();
        
        // Combine all major components in the dialog ...
        contentPane.add(mainPanel, BorderLayout.CENTER);
    }
    

    // Cleanup ****************************************************************
    
    protected void release() {
        super.release();
        // mainPanel is null when the UI was never built.
        if (mainPanel != null) {
            mainPanel.removeAll();
        }
    }


}
