/*
 * Parses config files written into a temporary folder and checks the resulting groups, keywords
 * and nested arguments. It also checks that writing a group and parsing it back gives the same
 * text, that each error message names its file and line, and what the flattened map and
 * AugmentedParserFile report. Most tests go through parse, which always writes test.cfg, the file
 * name that assertError expects in each message.
 */
package com.melsato.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsato.CollectionUtilsImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Parsing config files, their errors, writing groups back, and the flat map. */
public class ParserFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String text) throws IOException {
        File file = new File(folder.getRoot(), name);
        // Creating the parent directories lets files such as "sub/inc.cfg" be written for the
        // include tests.
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    private ParserFile parse(String text) throws Exception {
        return ParserFile.parse(write("test.cfg", text), true);
    }

    @Test
    public void parsesGroupsKeywordsDefinesIncludesAndImports() throws Exception {
        write("sub/inc.cfg", "included = yes;\n");
        String common = write("abs/common.cfg", "common = 1;\n").getAbsolutePath();
        // The file uses a comment, a #define, a #import of SwingConstants, an include by relative
        // path, an include by absolute path, and a nested REGION group.
        ParserFile file = ParserFile.parse(write("main.cfg",
                "/* a run */\n#define SIZE 42\n#import <javax.swing.SwingConstants>\n"
                + "RUN\n{\n  name = \"my run\";\n  size = #SIZE, #RIGHT;\n  flows = 1, 2, 3;\n"
                + "  #include <sub/inc.cfg>\n  #include <" + common + ">\n  REGION { ok = TRUE; }\n}\nOTHER { x = 1; }\n"), true);
        // RUN and OTHER are the two top-level groups. REGION counts only as a subgroup of RUN.
        assertEquals(2, file.getGroupSize());
        ParserGroup run = file.getFirstGroup("RUN");
        assertEquals("my run", run.getArgumentString("name"));
        assertEquals(42, run.getArgumentInt("size"));
        // The second argument, #RIGHT, comes from the imported SwingConstants, where RIGHT is 4.
        assertEquals(4, run.getArgumentInt("size", 1));
        assertEquals(3, run.findKeyword("flows").getArgumentCnt());
        // Keywords from both included files become part of the RUN group.
        assertEquals("yes", run.getArgumentString("included"));
        assertEquals(1, run.getArgumentInt("common"));
        assertTrue(run.getFirstSubGroup("REGION").getArgumentBoolean("ok"));
        assertEquals(7, run.findKeyword("size").getLineNumber());
    }

    @Test
    public void nestedAndEmptyArguments() throws Exception {
        // a(b(c), d) has two sub-arguments, b(c) and d. e() has one empty sub-argument, and the
        // trailing comma in h(i,) adds an empty second one.
        ParserGroup group = parse("G { f = a(b(c), d), e(); g = h(i,); }\n").getFirstGroup();
        ParserArgument a = group.findKeyword("f").getArgument(0);
        assertEquals(2, a.getSubArgumentLength());
        assertEquals("c", a.getSubArgument(0).getSubArgumentString(0));
        assertEquals("d", a.getSubArgumentString(1));
        ParserArgument e = group.findKeyword("f").getArgument(1);
        assertEquals(1, e.getSubArgumentLength());
        assertEquals("", e.getSubArgumentString(0));
        ParserArgument h = group.findKeyword("g").getArgument(0);
        assertEquals(2, h.getSubArgumentLength());
        assertEquals("i", h.getSubArgumentString(0));
    }

    @Test
    public void writtenGroupsParseBackToTheSameTree() throws Exception {
        ParserGroup group = parse("G { k = \"a b\", c(d(e), f); n = 1; S { t = x; } }\n").getFirstGroup();
        StringWriter out = new StringWriter();
        group.write(out);
        // Writing the re-parsed group must give the same text again, and the keywords must be
        // equal, including the quoted "a b" with its space.
        ParserGroup again = parse(out.toString()).getFirstGroup();
        StringWriter out2 = new StringWriter();
        again.write(out2);
        assertEquals(out.toString(), out2.toString());
        assertTrue(group.isKeywordsEqual(again));
        assertEquals("f", again.findKeyword("k").getArgument(1).getSubArgumentString(1));
        assertEquals("x", again.getFirstSubGroup("S").getArgumentString("t"));
    }

    private void assertError(String text, String message, int line) throws Exception {
        try {
            parse(text);
            fail("parsed: " + text);
        } catch (ParserFileException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
            // The message must also contain "Line (n) in file: " followed by the path of test.cfg.
            assertTrue(e.getMessage(), e.getMessage().contains("Line (" + line + ") in file: "
                    + new File(folder.getRoot(), "test.cfg")));
        }
    }

    @Test
    public void errorsNameTheFileAndLine() throws Exception {
        assertError("G {\n  k = #UNDEFINED;\n}\n", "Undefined label: UNDEFINED", 2);
        assertError("G {\n  k = f(a));\n}\n", "unexpected )", 2);
        // The unclosed parenthesis is detected only at the ";".
        assertError("G {\n  k = f(a(b);\n}\n", "unexpected ;", 2);
        assertError("G {\n\n  #include <missing.cfg>\n}\n", "missing.cfg", 3);
        assertError("#import <no.such.Type>\n", "was not found", 1);
        try {
            // An absent keyword raises ParserFileException rather than returning null.
            parse("G { k = 1; }\n").getFirstGroup().findKeyword("absent");
            fail("found an absent keyword");
        } catch (ParserFileException expected) {
        }
    }

    @Test
    public void flatMapAndAugmentedFile() throws Exception {
        ParserFile file = parse("A { k = 1, 2; B { m = x; } B { m = y; } }\n");
        Map<String, Object> flat = new ParserFlatMap(new CollectionUtilsImpl()).getFlattened(file);
        // Flattened keys take the form "::Group::keyword", and multiple arguments are joined with
        // ", ".
        assertEquals("1, 2", flat.get("::A::k"));
        // Both B subgroups reach the map, because the values x and y both appear.
        assertTrue(flat.toString(), flat.containsValue("x") && flat.containsValue("y"));
        AugmentedParserFile augmented = new AugmentedParserFile(file);
        // The two same-named B groups are both kept as subgroups of A.
        assertEquals(2, augmented.requiredGroup("A").subgroups().size());
        assertEquals("1, 2", new DefaultKeywordModeler(new CollectionUtilsImpl()).transform(
                augmented.requiredGroup("A").requiredKeyword("k")));
        try {
            // A missing group raises ParserFileException.
            augmented.requiredGroup("Z");
            fail("missing group accepted");
        } catch (ParserFileException expected) {
        }
    }
}
