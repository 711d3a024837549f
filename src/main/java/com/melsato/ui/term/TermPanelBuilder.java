/*
 * Builds a layout with one growing, filling column and row. It creates a controller for the given
 * model and places a terminal panel, with a 200 by 200 preferred size, in the first cell.
 */
package com.melsato.ui.term;

import com.melsato.roche.RocheBuilder;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Dimension;

import javax.swing.JPanel;

public class TermPanelBuilder extends RocheBuilder {

	private final TermModel model;

	public TermPanelBuilder(TermModel model) {
		this.model = model;
	}

	@Override
	public String[] getLayoutSpecs() {
		return new String[] { "fill:pref:grow", "fill:pref:grow" };
	}

	@Override
	public PanelBuilder populate(PanelBuilder builder, CellConstraints cc)
			throws BuilderException {
		TermController controller = new TermControllerImpl(model);
		JPanel panel = new TermPanel(model, controller);
		CellConstraints constraints = new CellConstraints();
		panel.setPreferredSize(new Dimension(200, 200));
		builder.add(panel, constraints.xy(1, 1));
		return builder;
	}
}
