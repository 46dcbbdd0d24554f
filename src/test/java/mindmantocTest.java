/*
 * Drives mindmantoc through TestHost, using either the site folder or a mindmantoc.out outline
 * written into a temporary folder that becomes the document base. Rows are located from the line
 * height, taken from Arial metrics at the font size plus 4, so the positions of a row, its title
 * and its expander box are computed rather than fixed. Each check either presses the mouse and
 * compares what the host was asked to open, or scans a painted image for a colour inside a row's
 * band.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Font;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class mindmantocTest {

    static final File SITE = new File("site");
    static final String[] ICONS = {"Icon1", "page.gif", "Icon2", "note.gif", "Icon3", "link.gif", "Icon4", "info.gif"};
    static final int BLACK = 0x000000, RED = 0xFF0000;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Row height as init works it out: Arial at FontSize, plus 4. */
    static int lineHeight(TestHost host, int fontSize) {
        return host.applet.getFontMetrics(new Font("Arial", Font.PLAIN, fontSize)).getHeight() + 4;
    }

    static int rowY(int lh, int row) {
        // Middle of a 1-based row: with lh 20, row 1 is at 10 and row 3 at 2 * 20 + 10 = 50.
        return (row - 1) * lh + lh / 2;
    }

    /** Presses the mouse and returns what the host was asked to open, or null. */
    static String press(TestHost host, int x, int y) {
        int before = host.shown.size();
        host.mouse(MouseEvent.MOUSE_PRESSED, x, y);
        // Comparing list sizes keeps entries from earlier presses out, and only the first entry
        // this press added is returned.
        return host.shown.size() > before ? host.shown.get(before) : null;
    }

    /** With lines and icons, the title of a row at this level starts after its icon. */
    static String clickTitle(TestHost host, int lh, int level, int row) {
        // With lh 20, a level 3 title is pressed at x = 4 * 20 + 6 = 86.
        return press(host, (level + 1) * lh + 6, rowY(lh, row));
    }

    /** The expander box sits in the indent column left of the row's level. */
    static String clickBox(TestHost host, int lh, int level, int row) {
        // lh / 4 rounds down, so the level 2 box is pressed at 40 - 10 = 30 with lh 20, and at 38
        // - 8 = 30 with lh 19.
        return press(host, level * lh - 2 * (lh / 4), rowY(lh, row));
    }

    static String opened(TestHost host, String link, String target) throws Exception {
        return new URL(host.getDocumentBase(), "doc/" + link) + " " + target;
    }

    static boolean painted(BufferedImage image, int lh, int row, int fromX, int rgb) {
        // Covers the row's whole band, from (row - 1) * lh up to just before row * lh, rightward
        // from fromX; getRGB carries an alpha byte, so it is masked off before comparing.
        for (int y = (row - 1) * lh; y < row * lh; y++) {
            for (int x = fromX; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) return true;
            }
        }
        return false;
    }

    File outline(String text) throws Exception {
        // The folder root becomes the document base, so the applet reads this text as its outline.
        Files.writeString(tmp.getRoot().toPath().resolve("mindmantoc.out"), text);
        return tmp.getRoot();
    }

    @Test public void drawsTheEntriesOutsideCollapsedBranchesInFileOrder() throws Exception {
        TestHost host = new TestHost(SITE, ICONS);
        int lh = lineHeight(host, 12);
        // Level and link name of each row visible at start; using's child does not appear because
        // that branch starts closed.
        String[] rows = {"1 index", "2 start", "3 install", "3 starting", "2 using", "2 params",
            "3 colours", "3 lines", "2 outline", "3 format", "3 icons", "1 about"};
        BufferedImage image = host.paint();
        for (int row = 1; row <= rows.length; row++) {
            String[] levelLink = rows[row - 1].split(" ");
            int level = Integer.parseInt(levelLink[0]);
            // Black past (level + 1) * lh + 4, which lies beyond the icon, shows that the title
            // was drawn in this row.
            assertTrue("title of row " + row, painted(image, lh, row, (level + 1) * lh + 4, BLACK));
            assertEquals(opened(host, levelLink[1] + ".html", "_top"), clickTitle(host, lh, level, row));
        }
        // A press one row below the last opens nothing.
        assertNull(clickTitle(host, lh, 1, rows.length + 1));
    }

    @Test public void theExpanderBoxShowsAndHidesTheChildren() throws Exception {
        TestHost host = new TestHost(SITE);
        int lh = lineHeight(host, 12);
        // A box press opens using without following any link, so its child expand takes row 6; a
        // second press closes it, and params moves back to row 6.
        assertNull(clickBox(host, lh, 2, 5));
        assertEquals(opened(host, "expand.html", "_top"), clickTitle(host, lh, 3, 6));
        assertNull(clickBox(host, lh, 2, 5));
        assertEquals(opened(host, "params.html", "_top"), clickTitle(host, lh, 2, 6));
    }

    @Test public void aClickedTitleOpensItsPageAndIsSelected() throws Exception {
        TestHost host = new TestHost(SITE, "Target", "content");
        int lh = lineHeight(host, 12);
        assertFalse(painted(host.paint(), lh, 3, 0, RED));
        // Target content replaces the default _top in the opened entry.
        assertEquals(opened(host, "install.html", "content"), clickTitle(host, lh, 3, 3));
        assertTrue(painted(host.paint(), lh, 3, 0, RED));
        // Collapsing the branch hands the selection colour to the parent row.
        clickBox(host, lh, 2, 2);
        BufferedImage image = host.paint();
        assertTrue(painted(image, lh, 2, 0, RED));
        assertFalse(painted(image, lh, 3, 0, RED));

        // A blank link opens nothing, and an absolute link is opened as it stands.
        host = new TestHost(outline("1 1 0 \"Blank\" \" \"\n2 5 0 \"Absolute\" \"http://example.com/a.html\"\n"));
        // The lh of the first host still holds, since both hosts use the default font size.
        assertNull(clickTitle(host, lh, 1, 1));
        assertEquals("http://example.com/a.html _top", clickTitle(host, lh, 2, 2));
    }

    @Test public void theStatusLineShowsTheLinkUnderTheMouse() throws Exception {
        TestHost host = new TestHost(SITE);
        int lh = lineHeight(host, 12);
        // x 150 falls inside row 3's title; the status shows the link relative to the base, not
        // the full URL a press opens, and only the latest status entry is checked.
        host.mouse(MouseEvent.MOUSE_MOVED, 150, rowY(lh, 3));
        assertEquals("doc/install.html", host.status.get(host.status.size() - 1));
        host.mouse(MouseEvent.MOUSE_EXITED, 150, rowY(lh, 3));
        assertEquals("", host.status.get(host.status.size() - 1));
    }

    @Test public void thePageParametersAreHonoured() throws Exception {
        TestHost host = new TestHost(SITE, "ShowLines", "0", "ShowIcons", "0", "FontSize", "20",
                "FontColour", "0000FF", "BackColour", "FFFF00", "SelectColour", "00FF00");
        int lh = lineHeight(host, 20);
        // Without lines and icons a click on a parent both opens the branch and follows its link.
        assertEquals(opened(host, "using.html", "_top"), press(host, 150, rowY(lh, 5)));
        // The press on row 5 opened using, so its child expand.html is now row 6.
        assertEquals(opened(host, "expand.html", "_top"), press(host, 150, rowY(lh, 6)));
        BufferedImage image = host.paint();
        assertTrue(painted(image, lh, 1, 0, 0x0000FF));
        // Row 6, opened last, is drawn in SelectColour with none of FontColour.
        assertTrue(painted(image, lh, 6, 0, 0x00FF00));
        assertFalse(painted(image, lh, 6, 0, 0x0000FF));
        // A pixel 20 in from the right edge of row 1 is expected to show BackColour.
        assertEquals(0xFFFF00, image.getRGB(TestHost.WIDTH - 20, lh / 2) & 0xFFFFFF);

        // Icon1 to Icon4 name the icons of the leaves; parents show the folder icons.
        host = new TestHost(SITE, ICONS);
        lh = lineHeight(host, 12);
        image = host.paint();
        String[] rows = {"1 1 foldopen", "3 3 page", "4 3 note", "8 3 link", "11 3 info"};
        for (String r : rows) {
            String[] rowLevelIcon = r.split(" ");
            int row = Integer.parseInt(rowLevelIcon[0]), level = Integer.parseInt(rowLevelIcon[1]);
            // The expected colour is the icon file's own pixel at (8, 8).
            int expected = ImageIO.read(new File(SITE, "icons/" + rowLevelIcon[2] + ".gif")).getRGB(8, 8);
            // The point (lh - 2) / 2 in from x = level * lh + 3 and from one pixel below the row
            // top; with lh 20, level 3 and row 4 this gives x = 72, y = 70.
            int x = level * lh + 3 + (lh - 2) / 2, y = (row - 1) * lh + 1 + (lh - 2) / 2;
            assertEquals(r, expected & 0xFFFFFF, image.getRGB(x, y) & 0xFFFFFF);
        }
    }

    @Test public void wrongIconsAreReportedAndTheRowsStillDrawn() throws Exception {
        // A parent gets an icon number the applet rejects and a leaf gets a folder icon, and each
        // should post its own Icon Error naming its title.
        TestHost host = new TestHost(outline("1 7 0 \"Bad parent\" \"a.html\"\n2 2 0 \"Bad leaf\" \"b.html\"\n"));
        int lh = lineHeight(host, 12);
        assertTrue(host.status.contains("Icon Error - Bad parent - Parent with Invalid Icon"));
        assertTrue(host.status.contains("Icon Error - Bad leaf - Child with Folder Icon"));
        BufferedImage image = host.paint();
        // Both titles still show black beyond 3 * lh + 4, where the level 2 title begins.
        assertTrue(painted(image, lh, 1, 3 * lh + 4, BLACK));
        assertTrue(painted(image, lh, 2, 3 * lh + 4, BLACK));
    }

    @Test public void aMissingOutlineFileIsReportedAndLeavesTheOutlineEmpty() throws Exception {
        TestHost host = new TestHost(tmp.newFolder("empty"));
        assertTrue(host.status.contains("Error Opening Outline DataFile"));
        // With no rows, a press on row 1 opens nothing.
        assertNull(clickTitle(host, lineHeight(host, 12), 1, 1));
    }

    @Test public void aLongAndWideOutlineScrollsToItsLastRowAndTheEndOfItsTitle() throws Exception {
        StringBuilder text = new StringBuilder("1 1 0 \"Top\" \"top.html\"\n2 1 0 \"Branch\" \"branch.html\"\n");
        for (int row = 3; row <= 30; row++) text.append("3 5 0 \"Leaf ").append(row).append("\" \"leaf.html\"\n");
        text.append("3 5 0 \"").append("A title far wider than the applet ".repeat(2)).append("\" \"last.html\"\n");
        // Top, Branch, leaves 3 to 30 and one last leaf make 31 rows, and the repeated text makes
        // the last title wider than the 300 pixel applet.
        TestHost host = new TestHost(outline(text.toString()));
        int lh = lineHeight(host, 12);
        for (Component bar : host.applet.getComponents()) {
            // Every child component is taken to be a Scrollbar, so the cast throws if the applet
            // holds anything else.
            Scrollbar scrollbar = (Scrollbar) bar;
            TestHost.onEventThread(() -> {
                // Maximum minus the visible amount is the farthest value a Scrollbar accepts;
                // setValue alone does not notify adjustment listeners, so the event is dispatched
                // by hand.
                scrollbar.setValue(scrollbar.getMaximum() - scrollbar.getVisibleAmount());
                scrollbar.dispatchEvent(new AdjustmentEvent(scrollbar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                        AdjustmentEvent.TRACK, scrollbar.getValue()));
            });
        }
        // At the ends the last row stands just above the horizontal scrollbar, and the left edge
        // lies on its title only once the outline has moved left past the row's indent.
        assertEquals(opened(host, "last.html", "_top"), press(host, 1, TestHost.HEIGHT - lh - lh / 2));
    }
}
