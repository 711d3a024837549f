package com.melsato.ui.builder;

import com.melsato.roche.RocheMeasures;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.debug.FormDebugPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import org.apache.commons.logging.LogFactory;

/**
 * An abstract <code>BaseBuilder</code> implementation that simplifies the
 * use of JGoodies FormLayout (<a href="http://www.jgoodies.com/">JGoodies</a>).
 * When implementing a <code>JGoodiesBuilder</code>, the following methods
 * should be implemented:
 * <ul>
 *     <li><code>protected build(): </code> build the Swing component/container</li>
 *     <li><code>protected populate(): </code> Add the components inside the container</li>
 *     <li><code>protected getLayoutSpecs(): </code> Specify the row and column layout specs</li>
 * </ul>
 */
public abstract class JGoodiesBuilder
        extends BaseBuilder {
    /**
     * One instance is reused across calls. getCellContraints recreates it only if it has been set
     * to null.
     */
    private CellConstraints constraints =
            new CellConstraints();

    /**
     * Default specs: an empty column string and an empty row string.
     */
    private static final String[] EMPTY_LAYOUT = {"", ""};

    private boolean localFormDebug;

    /**
     * Convenience method for creating <code>PanelBuilder</code> instances
     * with FormLayout.
     * @param inColSpec The column layout specification string
     * @param inRowSpecs The row layout specification string
     * @return the JGoodies PanelBuilder
     */
    public PanelBuilder getPanelBuilder(final String inColSpec,
                                        final String inRowSpecs) {
        // Both specs pass through RocheMeasures.convert before FormLayout parses them.
        final String rocheCols = RocheMeasures.convert(inColSpec);
        final String rocheRows = RocheMeasures.convert(inRowSpecs);
        FormLayout layout =
                new FormLayout(rocheCols, rocheRows);
        // In debug mode, a FormDebugPanel backs the builder so the grid lines are painted.
        return isFormDebugging()
               ? new PanelBuilder(layout, new FormDebugPanel())
               : new PanelBuilder(layout);
    }

    /**
     * Determine if form debugging mode is on. Debug logging must be enabled,
     * and either the local flag or the "jgoodies.form.debug.all" system
     * property must be set.
     * <p>By default, debugging is disabled.</p>
     * @return <code>true</code> when debugging mode is on
     */
    private boolean isFormDebugging() {
        String formDebug = System.getProperty("jgoodies.form.debug.all");
        // Debug logging must be on first. Because && binds tighter than ||, the rule is: the local
        // flag, or the property set and parsed as true. Boolean.parseBoolean ignores case.
        return LogFactory.getLog(getClass()).isDebugEnabled()
                && (localFormDebug
                || formDebug != null
                && Boolean.parseBoolean(formDebug));
    }

    /**
     * Get the grid cell location/size constraints.
     * @return the location/size constraints
     * @see com.jgoodies.forms.layout.CellConstraints
     * @see com.jgoodies.forms.layout.FormLayout
     */
    protected CellConstraints getCellContraints() {
        if (constraints == null) {
            constraints = new CellConstraints();
        }
        return constraints;
    }

    /**
     * Get the layout specifications to use by default.  By default,
     * <code>EMPTY_LAYOUT</code> is returned, but override this
     * method to provide custom layout specification strings.
     * @return a string array with column in first array element, rows in second
     * array element
     * @see com.jgoodies.forms.layout.FormLayout
     */
    protected String[] getLayoutSpecs() {
        return EMPTY_LAYOUT;
    }

    /**
     * Convenience method for creating <code>PanelBuilder</code> instances
     * with FormLayout.  The <code>getLayoutSpecs()</code> method is used
     * to determine the layout using FormLayout.
     * @return the default panel builder
     * @see com.jgoodies.forms.layout.FormLayout
     * @see com.jgoodies.forms.layout.CellConstraints
     * @see JGoodiesBuilder#getLayoutSpecs()
     */
    public PanelBuilder getPanelBuilder() {
        // Overrides must return at least two elements: columns at index 0 and rows at index 1.
        String[] specs = getLayoutSpecs();
        return getPanelBuilder(specs[0], specs[1]);
    }

    /**
     * Populates the panel builder with components. The default
     * implementation returns the panel builder unchanged.
     * @param inBuilder the panel builder used for laying out components
     * @param inConstraints the layout cell constraints
     * @return the panel builder, populated with components
     * @throws com.melsato.ui.builder.BuilderException when an error occurs creating the components
     */
    protected PanelBuilder populate(PanelBuilder inBuilder,
                                    CellConstraints inConstraints)
            throws BuilderException {
        // The default adds nothing, so the panel stays empty unless a subclass overrides this.
        return inBuilder;
    }

    /**
     * Indicates whether the builder should show the
     * grid lines when using <a href="http://www.jgoodies.com/">JGoodies</a>.
     * Debug logging must be enabled as well.
     *
     * @return <code>true</code> when in debug mode
     */
    public boolean isLocalFormDebug() {
        return localFormDebug;
    }

    /**
     * Set to <code>true</code> if the builder should show the
     * grid lines when using <a href="http://www.jgoodies.com/">JGoodies</a>.
     * Debug logging must be enabled as well.
     * @see #isLocalFormDebug()
     * @param inDebug <code>true</code> if the builder should show the
     * grid lines when building the laying out the panel builder.
     */
    public void setLocalFormDebug(final boolean inDebug) {
        localFormDebug = inDebug;
    }
}
