/*
 * Drives the assembled image viewer on small generated image files. Each test writes an image into
 * a temporary folder and opens it through ImageViewerExample.open. It then changes the
 * BasicImageModel directly or sends synthetic mouse, wheel and key events to the layered view. It
 * checks the model, the scaled panels and pixels painted into off-screen images. The helpers build
 * events, find the showing popup menu, paint a component's top left square and compare two
 * pictures pixel by pixel. The viewer field is shared between open and the @After method, and
 * Swing work runs inside onEdt lambdas, whose result onEdt hands back.
 */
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

import com.melsato.image.CameraImage;
import com.melsato.image.viewer.layer.ImageLayer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.event.KeyEvent;
import java.awt.Window;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The viewer assembled by the library's example, on a real image. */
public class ImageViewerExampleTest {
    /**
     * Gives each test a fresh folder for its generated image files, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by open and read by close; it stays null in firstBrightnessIsShown, which builds its
     * panel by hand, so close then does nothing.
     */
    private ImageViewerExample viewer;

    private BasicImageModel open(File file) throws Exception {
        // Builds the viewer inside onEdt, which returns the lambda's result.
        viewer = onEdt(() -> ImageViewerExample.open(file));
        // The pause and the empty onEdt call that follows give the viewer's startup time to settle
        // before its model is used.
        Thread.sleep(500);
        onEdt(() -> null);
        return viewer.model;
    }

    /**
     * Runs after every test, also a failed one, so no viewer window stays open.
     */
    @After
    public void close() throws Exception {
        onEdt(() -> {
            if (viewer == null) {
                return null;
            }
            // Disposing the top-level window takes the whole viewer down with it.
            SwingUtilities.getWindowAncestor(viewer.get()).dispose();
            return null;
        });
    }

    private JViewport viewport() {
        // The scroll viewport around the first scaled panel; its view is the layer stack that the
        // mouse and key events go to.
        return (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, viewer.scaleHandler.getScaledPanels().get(0));
    }

    /**
     * Largest ImagesTest.pixel value over the region, with x and y running up to but not including
     * its right and bottom edges; an empty region gives 0.
     */
    private static int maximum(Rectangle region) {
        int maximum = 0;
        for (int x = region.x; x < region.x + region.width; x++) {
            for (int y = region.y; y < region.y + region.height; y++) {
                maximum = Math.max(maximum, ImagesTest.pixel(x, y));
            }
        }
        return maximum;
    }

    /** As X11 sends it: a right press is the popup trigger. */
    private static void mouse(Component target, int id, int x, int y, int modifiers, int button) {
        boolean trigger = id == MouseEvent.MOUSE_PRESSED && button == MouseEvent.BUTTON3;
        // Click count 1 and time 0 on every event; dispatchEvent hands it straight to the target's
        // listeners instead of the system event queue.
        target.dispatchEvent(new MouseEvent(target, id, 0, modifiers, x, y, 1, trigger, button));
    }

    private static void key(Component target, int modifiers, int key) {
        // A key press with no character, so only bindings on key presses can react to it.
        target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED));
    }

    /**
     * Scans every window; when several hold a showing popup menu the last one found wins, and null
     * means none is showing.
     */
    private static JPopupMenu shownMenu() {
        JPopupMenu menu = null;
        for (Window window : Window.getWindows()) {
            JPopupMenu found = find(window, JPopupMenu.class, null);
            menu = found != null && found.isShowing() ? found : menu;
        }
        return menu;
    }

    /** The top left square of the painted component. */
    private static BufferedImage paint(Component component, int size) {
        // Whatever of the component lies beyond size falls outside the image and is clipped.
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        component.paint(g);
        g.dispose();
        return image;
    }

    /**
     * Compares over a's size, so b must be at least as large; the first differing pixel ends the
     * scan with false.
     */
    private static boolean same(BufferedImage a, BufferedImage b) {
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void firstBrightnessIsShown() throws Exception {
        CameraImage image = CameraImage.create(ImagesTest.writePiff(folder.newFile("b.pif"), 16, 64, 64));
        onEdt(() -> {
            ImageLayer layer = new ImageLayer(false);
            layer.setCameraImage(image);
            ImageLayer.ImageScalePanel panel = (ImageLayer.ImageScalePanel) layer.get();
            // set before the panel has a view, as when the viewer is built
            panel.setBrightness(1000);
            // The steps up to setScale give the panel a size, a viewport and scale 1, so the paint
            // shows the image at 64 by 64.
            JScrollPane scroller = new JScrollPane(panel);
            panel.setPreferredSize(new Dimension(64, 64));
            scroller.setSize(100, 100);
            scroller.doLayout();
            panel.setSize(64, 64);
            panel.setViewport(scroller.getViewport());
            panel.setScale(1);
            BufferedImage first = paint(panel, 64);
            panel.setBrightness(1000);
            assertTrue(same(first, paint(panel, 64)));
            return null;
        });
    }

    @Test
    public void zoomOutlineLocationAndBrightnessMeet() throws Exception {
        // A 512-pixel-wide image: at scale 0.5 the layers' preferred width is 256.
        final BasicImageModel model = open(ImagesTest.writePiff(folder.newFile("run.pif"), 16, 512, 512));
        final Component layers = viewport().getView();
        onEdt(() -> {
            model.setScale(0.5);
            assertEquals(0.5, viewer.scaleHandler.getScaledPanels().get(1).getScale(), 1e-9);
            assertEquals(256, layers.getPreferredSize().width);
            // One wheel notch up (rotation -1) at 10,10.
            layers.dispatchEvent(new MouseWheelEvent(layers, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
                    MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
            // The numbers fit a factor of 1.3 per notch in and 0.7 for ScaleOut: 0.5 × 1.3 = 0.65,
            // then 0.65 × 0.7 = 0.455, read back through the scale handler.
            assertEquals(0.65, model.getScale(), 1e-9);
            viewer.perform(ImageActions.ScaleOut);
            assertEquals(0.455, viewer.scaleHandler.getScale(), 1e-9);

            // Zooming to a 50 by 50 outline must raise the scale above 2.
            model.setOutlineRescale(new Rectangle(100, 100, 50, 50));
            assertTrue(model.getScale() > 2);

            model.setBrightness(3000);
            // The model's brightness must reach the first scaled panel, cast to Brightness to read
            // it.
            assertEquals(3000, ((Brightness) viewer.scaleHandler.getScaledPanels().get(0)).getBrightness(), 0);
            return null;
        });
        onEdt(() -> {
            OverviewComponent overview = find(viewer.get().getParent(), OverviewComponent.class, null);
            // A point three quarters across and down the overview; getLargeViewLocation gives the
            // image point it stands for.
            Point inOverview = new Point(overview.getWidth() * 3 / 4, overview.getHeight() * 3 / 4);
            Point expected = overview.getLargeViewLocation(inOverview.x, inOverview.y);
            // Releasing button 1 there must centre the model on that image point. The viewport
            // must then show it, after multiplying by the scale, because the view's coordinates
            // are scaled.
            mouse(overview, MouseEvent.MOUSE_RELEASED, inOverview.x, inOverview.y, 0, MouseEvent.BUTTON1);
            assertEquals(expected, model.getLocationCenter());
            Rectangle visible = viewport().getViewRect();
            double scale = model.getScale();
            assertTrue(visible + " " + expected, visible.contains(expected.x * scale, expected.y * scale));

            // The crosshair follows a point on the image and stays put for one beyond it.
            Point inside = new Point(overview.getWidth() / 2, overview.getHeight() / 2);
            model.setMousePoint(overview.getLargeViewLocation(inside.x, inside.y));
            // Painted into a square as large as the overview's longer side, so the whole overview
            // fits.
            BufferedImage shown = paint(overview, Math.max(overview.getWidth(), overview.getHeight()));
            boolean crosshair = false;
            // The crosshair colour is looked for four pixels right of the centre, on the five rows
            // from two above to two below it.
            for (int y = inside.y - 2; y <= inside.y + 2; y++) {
                crosshair |= shown.getRGB(inside.x + 4, y) == new Color(0, 110, 199).getRGB();
            }
            assertTrue(crosshair);
            // 100000, 100000 lies far beyond the 512-pixel image.
            model.setMousePoint(new Point(100000, 100000));
            assertTrue(same(shown, paint(overview, shown.getWidth())));
            return null;
        });
    }

    @Test
    public void mouseInfoStatisticsAndCommands() throws Exception {
        final BasicImageModel model = open(ImagesTest.writePiff(folder.newFile("run.pif"), 16, 512, 512));
        final Component layers = viewport().getView();
        onEdt(() -> {
            // At scale 1, view coordinates equal image coordinates, so the move at 60,40 lands on
            // pixel 60,40.
            model.setScale(1);
            mouse(layers, MouseEvent.MOUSE_MOVED, 60, 40, 0, MouseEvent.NOBUTTON);
            assertEquals(new Point(60, 40), model.getMousePoint());
            // Intensity is expected as the file's pixel minus 495, the same offset used for the
            // statistics maxima below.
            assertEquals(ImagesTest.pixel(60, 40) - 495, model.getIntensity());

            int right = InputEvent.BUTTON3_DOWN_MASK;
            // A right drag from 100,100 to 150,130 gives an outline 50 wide and 30 high; the press
            // is a popup trigger, yet no menu may show.
            mouse(layers, MouseEvent.MOUSE_PRESSED, 100, 100, right, MouseEvent.BUTTON3);
            mouse(layers, MouseEvent.MOUSE_DRAGGED, 100, 100, right, MouseEvent.BUTTON3);
            mouse(layers, MouseEvent.MOUSE_DRAGGED, 150, 130, right, MouseEvent.BUTTON3);
            mouse(layers, MouseEvent.MOUSE_RELEASED, 150, 130, right, MouseEvent.BUTTON3);
            assertEquals(new Rectangle(100, 100, 50, 30), model.getOutlineRescale());
            assertEquals(null, shownMenu());
            // A left click afterwards must not bring up a menu either.
            mouse(layers, MouseEvent.MOUSE_PRESSED, 120, 120, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
            mouse(layers, MouseEvent.MOUSE_RELEASED, 120, 120, 0, MouseEvent.BUTTON1);
            assertEquals(null, shownMenu());
            // An outline zooms, as the scale above 2 in the other test shows, so the scale goes
            // back to 1 and later points again map one to one.
            model.setScale(1);

            int ctrl = InputEvent.CTRL_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK;
            // Ctrl with a right drag from 200,200 to 230,240 draws a statistics region 30 wide and
            // 40 high instead of an outline.
            mouse(layers, MouseEvent.MOUSE_PRESSED, 200, 200, ctrl, MouseEvent.BUTTON3);
            mouse(layers, MouseEvent.MOUSE_DRAGGED, 200, 200, ctrl, MouseEvent.BUTTON3);
            mouse(layers, MouseEvent.MOUSE_DRAGGED, 230, 240, ctrl, MouseEvent.BUTTON3);
            mouse(layers, MouseEvent.MOUSE_RELEASED, 230, 240, ctrl, MouseEvent.BUTTON3);
            assertEquals(new Rectangle(200, 200, 30, 40), model.getStatistics().get(0).getBoundary());
            // AddSingleStatistics puts its new 50 by 50 region first, moving the drawn one to
            // index 1.
            viewer.perform(ImageActions.AddSingleStatistics);
            assertEquals(2, model.getStatistics().size());
            assertEquals(new Rectangle(35, 15, 50, 50), model.getStatistics().get(0).getBoundary());
            return null;
        });
        // The maxima are read after a pause, outside onEdt; each must be the region's largest
        // pixel minus 495.
        Thread.sleep(500);
        assertEquals(maximum(new Rectangle(35, 15, 50, 50)) - 495, model.getStatistics().get(0).getStatistics().getMaximum());
        assertEquals(maximum(new Rectangle(200, 200, 30, 40)) - 495, model.getStatistics().get(1).getStatistics().getMaximum());

        onEdt(() -> {
            // Hovering onto a region and dragging at once moves it.
            mouse(layers, MouseEvent.MOUSE_MOVED, 215, 220, 0, MouseEvent.NOBUTTON);
            mouse(layers, MouseEvent.MOUSE_PRESSED, 215, 220, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
            mouse(layers, MouseEvent.MOUSE_DRAGGED, 225, 230, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
            mouse(layers, MouseEvent.MOUSE_RELEASED, 225, 230, 0, MouseEvent.BUTTON1);
            assertEquals(new Rectangle(210, 210, 30, 40), model.getStatistics().get(1).getBoundary());

            // Clearing also drops the selected region.
            viewer.perform(ImageActions.ClearStatistics);
            assertTrue(model.getStatistics().isEmpty());
            assertEquals(null, model.getStatisticSelected());

            // Found by name; it starts hidden, and BrightnessControl toggles it.
            Component brightness = find(viewer.get().getParent(), Component.class, BrightnessView.BRIGHTNESS_PANEL_NAME);
            assertFalse(brightness.isVisible());
            viewer.perform(ImageActions.BrightnessControl);
            assertTrue(brightness.isVisible());
            viewer.perform(ImageActions.BrightnessControl);
            assertFalse(brightness.isVisible());
            // A press elsewhere closes the popup; the next toggle opens it again.
            viewer.perform(ImageActions.BrightnessControl);
            mouse(layers, MouseEvent.MOUSE_PRESSED, 300, 300, 0, MouseEvent.BUTTON1);
            assertFalse(brightness.isVisible());
            viewer.perform(ImageActions.BrightnessControl);
            assertTrue(brightness.isVisible());
            // Toggled off again, so the later Ctrl+B shows it.
            viewer.perform(ImageActions.BrightnessControl);

            // A right click without a drag opens the context menu, expected to hold 9 components;
            // it is hidden before the key steps.
            mouse(layers, MouseEvent.MOUSE_PRESSED, 100, 100, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
            mouse(layers, MouseEvent.MOUSE_RELEASED, 100, 100, 0, MouseEvent.BUTTON3);
            JPopupMenu menu = shownMenu();
            assertEquals(9, menu.getComponentCount());
            menu.setVisible(false);

            // The quadrants show over the image; the shortcuts run their actions.
            BufferedImage before = paint(layers, 512);
            // Ctrl+U turns the quadrants off, so the painted picture must differ from before.
            key(layers, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_U);
            assertFalse(model.isQuadrantsVisible());
            assertFalse(same(before, paint(layers, 512)));
            double scale = model.getScale();
            // The keypad plus key zooms in.
            key(layers, 0, KeyEvent.VK_ADD);
            assertTrue(model.getScale() > scale);
            key(layers, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_I);
            assertFalse(viewer.scaleHandler.getScaledPanels().get(0).isVisible());
            key(layers, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_B);
            assertTrue(brightness.isVisible());
            // Collapse hides the palette and LocationShow turns the location display on.
            viewer.perform(ImageActions.Collapse);
            assertFalse(model.isPaletteVisible());
            viewer.perform(ImageActions.LocationShow);
            assertTrue(model.isLocationVisible());
            return null;
        });
    }
}
