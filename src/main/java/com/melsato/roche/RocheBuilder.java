package com.melsato.roche;

import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.BuilderFactory;
import com.melsato.ui.builder.JGoodiesBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.debug.FormDebugUtils;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Base class for building Roche branded windows and forms.
 * 
 * @see JGoodiesBuilder
 */
public abstract class RocheBuilder extends JGoodiesBuilder {

	/** Working area pane look. */
	public static final String ROCHE_WORKING_AREA_STYLE = "style:RocheWorkingAreaStyle";

	/** White background pane look. */
	public static final String ROCHE_WHITE_BACKGROUND_STYLE = "style:RocheWhiteBackground";

	/** Light background pane look. */
	public static final String ROCHE_LIGHT_BACKGROUND_STYLE = "style:RocheLightBackground";

	/** Dialog background pane look. */
	public static final String ROCHE_DIALOG_BACKGROUND_STYLE = "style:RocheDialogBackgroundStyle";

	/** Tool tip pane look. */
	public static final String ROCHE_TOOLTIP_STYLE = "style:RocheColorTooltipStyle";

	/** Alarm button style. */
	public static final String ALARM_BUTTON_STYLE = "style:AlarmButton";

	/** Normal button style. */
	public static final String NORMAL_BUTTON_STYLE = "style:normalButton";

	/** Dark background pane look. */
	public static final String ROCHE_DARK_BACKGROUND_STYLE = "style:RocheDarkBackground";

	/** Open button style. */
	public static final String OPEN_BUTTON_STYLE = "style:Open";

	/** Main tabbed pane look. */
	public static final String ROCHE_MAIN_TAB_STYLE = "style:tabbedPaneTabMain";

	/**
	 * Creates a {@link PanelBuilder} using the supplied columns and rows.
	 * 
	 * @param columns the column specifications. They are converted from Roche To
	 *                JGoodies specifications. See {@link RocheMeasures}
	 * @param rows the rows. they are converted from Roche To JGoodies
	 *             specifications. See {@link RocheMeasures}
	 * @return the pane builder
	 */
	public static PanelBuilder create(final String columns, final String rows) {
		// Both specs are converted from RU sizes first, so the layout sees plain numbers sized for
		// the current screen.
		return new PanelBuilder(new FormLayout(RocheMeasures.convert(columns), RocheMeasures.convert(rows)));
	}

	/**
	 * Construct a {@link RocheBuilder}.
	 */
	protected RocheBuilder() {
		super();
	}

	/**
	 * Construct a {@link RocheBuilder}.
	 * 
	 * @param builderFactory the {@link BuilderFactory} to use to construct
	 *                       {@link Component}'s.
	 */
	protected RocheBuilder(final BuilderFactory builderFactory) {
		super();
		// The factory is set after the superclass constructor, so it replaces whatever factory the
		// superclass set up.
		setFactory(builderFactory);
	}

	/**
	 * Build a Roche {@link Component} using the panel builder as an argument.
	 * 
	 * @return a {@link JPanel} mapped by the {@link JGoodiesBuilder} build
	 *         method
	 * @throws BuilderException
	 */
	@Override
	protected Component build() throws BuilderException {

		// Subclasses add their components in populate; the builder and constraints come from the
		// superclass.
		final JPanel panel = populate(getPanelBuilder(), getCellContraints()).getPanel();
		// The panel always gets an empty border here, whatever border populate may have set.
		panel.setBorder(BorderFactory.createEmptyBorder());

		set(panel);

		// A layout dump is only written when local form debugging is switched on.
		if (isLocalFormDebug()) {
			FormDebugUtils.dumpAll(panel);
		}

		return panel;
	}

	/**
	 * Sub-classes can override this method to create a Roche button.
	 * 
	 * @param label the label for the button
	 * 
	 * @return a {@link JButton}
	 */
	public Component createRocheButton(final String label) {
		// The public overloads are the points to override; both funnel into the private method,
		// which returns the button unchanged.
		return createRocheButton(new JButton(label));
	}

	/**
	 * Sub-classes can override this method to create a Roche button.
	 * 
	 * @param action the {@link Action} to set
	 * 
	 * @return a {@link JButton}
	 */
	public Component createRocheButton(final Action action) {
		return createRocheButton(new JButton(action));
	}

	/**
	 * Private, so subclasses cannot change how the button itself is prepared here.
	 */
	private JButton createRocheButton(final JButton button) {
		return button;
	}
}
