package example;

import static com.melsato.ui.SwingSupport.find;
import static com.melsato.ui.SwingSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsato.image.ImagesTest;
import com.melsato.image.viewer.Brightness;
import com.melsato.image.viewer.layer.overview.OverviewComponent;
import com.melsato.image.viewer.layer.palette.brightness.BrightnessView;
import com.melsato.image.viewer.layer.palette.ImageActions;
import com.melsato.image.viewer.model.BasicImageModel;
import com.melsato.image.viewer.model.BoundedStatistics;

import java.awt.Component;
import java.awt.Window;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;

import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** D3: the viewer assembled by the library's example, on a real image. */
public class ImageViewerExampleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ImageViewerExample viewer;

    private BasicImageModel open(File file) throws Exception {
        viewer = onEdt(() -> ImageViewerExample.open(file));
        Thread.sleep(500);
        onEdt(() -> null);
        return viewer.model;
    }

    @After
    public void close() throws Exception {
        onEdt(() -> {
            SwingUtilities.getWindowAncestor(viewer.get()).dispose();
            return null;
        });
    }

    private JViewport viewport() {
        return (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, viewer.scaleHandler.getScaledPanels().get(0));
    }

    private static int maximum(Rectangle region) {
        int maximum = 0;
        for (int x = region.x; x < region.x + region.width; x++) {
            for (int y = region.y; y < region.y + region.height; y++) {
                maximum = Math.max(maximum, ImagesTest.pixel(x, y));
            }
        }
        return maximum;
    }

    private static void mouse(Component target, int id, int x, int y, int modifiers, int button) {
        target.dispatchEvent(new MouseEvent(target, id, 0, modifiers, x, y, 1, false, button));
    }

    @Test
    public void zoomOutlineLocationAndBrightnessMeet() throws Exception {
        final BasicImageModel model = open(ImagesTest.writePiff(folder.newFile("run.pif"), 16, 512, 512));
        final Component layers = viewport().getView();
        onEdt(() -> {
            model.setScale(0.5);
            assertEquals(0.5, viewer.scaleHandler.getScaledPanels().get(1).getScale(), 1e-9);
            assertEquals(256, layers.getPreferredSize().width);
            layers.dispatchEvent(new MouseWheelEvent(layers, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
                    MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
            assertEquals(0.65, model.getScale(), 1e-9);
            viewer.perform(ImageActions.ScaleOut);
            assertEquals(0.455, viewer.scaleHandler.getScale(), 1e-9);

            model.setOutlineRescale(new Rectangle(100, 100, 50, 50));
            assertTrue(model.getScale() > 2);

            model.setBrightness(3000);
            assertEquals(3000, ((Brightness) viewer.scaleHandler.getScaledPanels().get(0)).getBrightness(), 0);
            return null;
        });
        onEdt(() -> {
            OverviewComponent overview = find(viewer.get().getParent(), OverviewComponent.class, null);
            Point inOverview = new Point(overview.getWidth() * 3 / 4, overview.getHeight() * 3 / 4);
            Point expected = overview.getLargeViewLocation(inOverview.x, inOverview.y);
            mouse(overview, MouseEvent.MOUSE_RELEASED, inOverview.x, inOverview.y, 0, MouseEvent.BUTTON1);
            assertEquals(expected, model.getLocationCenter());
            Rectangle visible = viewport().getViewRect();
            double scale = model.getScale();
            assertTrue(visible + " " + expected, visible.contains(expected.x * scale, expected.y * scale));
            return null;
        });
    }

    @Test
    public void mouseInfoStatisticsAndCommands() throws Exception {
        final BasicImageModel model = open(ImagesTest.writePiff(folder.newFile("run.pif"), 16, 512, 512));
        final Component layers = viewport().getView();
        onEdt(() -> {
            model.setScale(1);
            mouse(layers, MouseEvent.MOUSE_MOVED, 60, 40, 0, MouseEvent.NOBUTTON);
            assertEquals(new Point(60, 40), model.getMousePoint());
            assertEquals(ImagesTest.pixel(60, 40) - 495, model.getIntensity());

            int ctrl = InputEvent.CTRL_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK;
            mouse(layers, MouseEvent.MOUSE_PRESSED, 200, 200, ctrl, MouseEvent.BUTTON3);
            mouse(layers, MouseEvent.MOUSE_DRAGGED, 200, 200, ctrl, MouseEvent.BUTTON3);
            mouse(layers, MouseEvent.MOUSE_DRAGGED, 230, 240, ctrl, MouseEvent.BUTTON3);
            mouse(layers, MouseEvent.MOUSE_RELEASED, 230, 240, ctrl, MouseEvent.BUTTON3);
            assertEquals(new Rectangle(200, 200, 30, 40), model.getStatistics().get(0).getBoundary());
            viewer.perform(ImageActions.AddSingleStatistics);
            assertEquals(2, model.getStatistics().size());
            assertEquals(new Rectangle(35, 15, 50, 50), model.getStatistics().get(0).getBoundary());
            return null;
        });
        Thread.sleep(500);
        assertEquals(maximum(new Rectangle(35, 15, 50, 50)) - 495, model.getStatistics().get(0).getStatistics().getMaximum());
        assertEquals(maximum(new Rectangle(200, 200, 30, 40)) - 495, model.getStatistics().get(1).getStatistics().getMaximum());

        onEdt(() -> {
            Component brightness = find(viewer.get().getParent(), Component.class, BrightnessView.BRIGHTNESS_PANEL_NAME);
            assertFalse(brightness.isVisible());
            viewer.perform(ImageActions.BrightnessControl);
            assertTrue(brightness.isVisible());
            viewer.perform(ImageActions.BrightnessControl);
            assertFalse(brightness.isVisible());
            // A press elsewhere closes the popup; the next toggle of the still-set model hides it.
            viewer.perform(ImageActions.BrightnessControl);
            mouse(layers, MouseEvent.MOUSE_PRESSED, 300, 300, 0, MouseEvent.BUTTON1);
            assertFalse(brightness.isVisible());
            viewer.perform(ImageActions.BrightnessControl);
            assertFalse(brightness.isVisible());

            layers.dispatchEvent(new MouseEvent(layers, MouseEvent.MOUSE_RELEASED, 0, 0, 100, 100, 1, true, MouseEvent.BUTTON3));
            JPopupMenu menu = null;
            for (Window window : Window.getWindows()) {
                JPopupMenu found = find(window, JPopupMenu.class, null);
                menu = found != null && found.isShowing() ? found : menu;
            }
            assertEquals(9, menu.getComponentCount());
            menu.setVisible(false);

            viewer.perform(ImageActions.ShowImage);
            assertFalse(viewer.scaleHandler.getScaledPanels().get(0).isVisible());
            viewer.perform(ImageActions.Collapse);
            assertFalse(model.isPaletteVisible());
            viewer.perform(ImageActions.LocationShow);
            assertTrue(model.isLocationVisible());
            return null;
        });
    }
}
