package com.melsato.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One instance parses one root file. Its parse state is set only in the constructor, so a second
 * parse() call would continue from whatever state the first call left behind.
 */
public class ParserFile {

    private static final Log LOG = LogFactory.getLog(ParserFile.class);

    /**
     * Capacities of the arrays used as stacks for nested include files, open groups and open
     * subargument lists. Depths run from 0 to 19, so a twentieth nested level would index past the
     * end of its array.
     */
    private static final int MAX_INCLUDE_FILE_DEPTH = 20;
    private static final int MAX_GROUP_DEPTH = 20;
    private static final int MAX_ARGUMENT_DEPTH = 20;
    // Contains top level Group's for the file. A parsed file is a list of
    // Groups.
    private final List<ParserGroup> groups;

    /**
     * Each value names what the parser expects next and maps to exactly one handler in
     * parDoToken(). The numbered comments mark ordinal positions.
     */
    private static enum State {
        // 0
        LookForAnything, LookForStartComment,

        // 2
        Group, LookForMetaCommand, LookForStartGroup,

        // 5
        Comment, LookForEndComment,

        // 7
        LookForSubgroupKeyword, LookForStartArgument, BuildQuotedArgument, LookForEndArgument, MetaCommandArgument, LookForStartSubargument,

        // 13
        LookForEndSubargument, BuildQuotedSubargument, LookForFinishSubargument,

        // 16
        LookForStartFileName, LookForLabelDefinition, BuildFileName,

        // 19
        BuildLabelDefinition, LookForLabel, BuildQuotedLabelDefinition,

        // 22
        MetaCommandSubargument, BuildLabelCommentCheck,

        // 24
        InGroupLookForLabel,

        // 25 -- Import stuff
        LookForStartImportName, BuildImportName
    }

    /**
     * Cursor into groups shared by all the getFirstGroup and getNextGroup variants; it holds the
     * index of the next group to examine.
     */
    private int groupIndex = 0;
    /**
     * Index into includeFiles, lineNumbers and bufferedReader for the file being read; 0 is the
     * root file, and each nested #include raises it by one.
     */
    private int currentFileDepth;
    /**
     * Stack of files by include depth. Slot 0 holds the file given to the constructor, and deeper
     * slots are cleared when their include finishes.
     */
    private final File[] includeFiles;
    private final int[] lineNumbers; // current line number in the current include file
    private int linesProcessed;   // cumulative line numbers processed for all includes.
    private final BufferedReader [] bufferedReader;   // allows use of nested included files.
    private State parseState;
    /**
     * State to resume when a comment closes. Every handler that accepts the / opening a comment
     * saves its own state here first.
     */
    private State beforeCommentState;
    private State beforeMetaCommandState; // Used to reset to previous state after a meta command is processed.
    /**
     * Name given to the next group opened with {. It is set from a bare word or a #label, and
     * emptied when that word turns out to be a keyword.
     */
    private String currentGroupName = null;
    /**
     * Word just read inside a group, kept until = shows it is a keyword or { shows it is a
     * subgroup name.
     */
    private String currentKeywordName = null;
    /**
     * Text of the argument or subargument being assembled. It is emptied after each value is
     * stored, so the next value starts from "".
     */
    private String currentArgumentValue = null;
    private File currentFile = null;     // Used for pathname being processed.
    private String curImportName = null; // import class name currently being processed.
    private String currentLabel = null; // Currently being defined/used Label.
    private String currentLabelDef = null; // value of #define currently being processed.
    private int curGroupDepth; // Current level group that we are in. 0 highest, larger subgroup levels.
    /**
     * Stack of open groups; curGroup[curGroupDepth] receives new keywords and subgroups. A null
     * curGroup[0] means parsing is outside every group, which addGroup uses to choose between top
     * level and nesting.
     */
    private final ParserGroup[] curGroup;
    /**
     * Keyword that receives top-level arguments; it is set on = and cleared on the ; that ends the
     * entry.
     */
    private ParserKeyword curKeyword = null;
    private int currentArgumentDepth;
    /**
     * Stack of arguments whose parenthesised lists are open; currentArgument[currentArgumentDepth]
     * receives the next subargument.
     */
    private final ParserArgument[] currentArgument;
    /**
     * Labels from #define and #import mapped to their text. The table is shared by every included
     * file, so a label defined in an include is visible after that include returns.
     */
    private final Map<String, String> defines;

    /**
     * The last three lines read, kept only so createException can show the context around an
     * error.
     */
    private String line2Before = "";
    private String line1Before = "";
    private String currentLine = "";

    /**
     * When true, each group, keyword and argument is built with the line number and file of the
     * token that created it.
     */
    private final boolean retainFileInfo;

    /**
     * Builds a parser and runs it. A parse failure is logged and then rethrown, so the caller
     * still receives the exception.
     */
    public static ParserFile parse(final File parseFile, final boolean retainFileInfo) throws ParserFileException {
        final ParserFile parser = new ParserFile(parseFile, retainFileInfo);
        try {
            parser.parse();
        } catch (final ParserFileException ex) {
            LOG.error(ex.getMessage(), ex);
            throw ex;
        }
        return parser;
    }

    /**
     * Creates a parser for the given file. Calling parse() builds the
     * memory representation that allows other action classes to traverse and
     * utilize the information parsed from the file.
     *
     * @param parseFile
     *            -- the file we are going to parse.
     * @param retainFileInfo whether line numbers and files are kept with the parsed items
     */
    public ParserFile(final File parseFile, final boolean retainFileInfo) {

        // Vector with initial capacity 1 that grows by 5 elements at a time.
        this.groups = new Vector<>(1, 5);
        this.retainFileInfo = retainFileInfo;
        this.bufferedReader = new BufferedReader[MAX_INCLUDE_FILE_DEPTH];
        this.includeFiles = new File[MAX_INCLUDE_FILE_DEPTH];
        // parse() opens whatever file sits at currentFileDepth, so placing the root file in slot 0
        // is what makes the first parse() read it.
        this.includeFiles[0] = parseFile;
        this.lineNumbers = new int[MAX_INCLUDE_FILE_DEPTH];
        this.lineNumbers[0] = 0;
        this.currentFileDepth = 0;
        this.curGroup = new ParserGroup[MAX_GROUP_DEPTH];
        this.curGroupDepth = 0;
        this.currentArgument = new ParserArgument[MAX_ARGUMENT_DEPTH];
        this.currentArgumentDepth = 0;
        // Hashtable with room for 300 labels at load factor 0.75 before it rehashes.
        this.defines = new Hashtable<>(300, (float) .75);
        // Parsing starts outside any group, where only names, {, comments and directives are
        // accepted.
        this.parseState = State.LookForAnything;
        this.line2Before = "";
        this.line1Before = "";
        this.currentLine = "";
        this.linesProcessed = 0;
    }

    /**
     * Opens the file at currentFileDepth, reads it to the end and closes it. It runs once for the
     * root file and again, recursively, from parseBuildFileName for each #include, with
     * currentFileDepth already raised to the included file's slot.
     */
    public void parse() throws ParserFileException {

        Reader reader;
        try {
            reader = new FileReader(this.includeFiles[this.currentFileDepth]);
            final BufferedReader bf = new BufferedReader(reader);
            this.bufferedReader[this.currentFileDepth] = bf;
        } catch (final IOException e) {
            // The file is captured before the depth is lowered, so the message names the file that
            // failed to open while createException reports the #include line of the including
            // file.
            final File fileBeingOpenned = this.includeFiles[this.currentFileDepth];
            if (this.currentFileDepth > 0 ) {
                this.currentFileDepth--;  // allows reporting line number to point to include file name before include.
            }
            throw createException("Unable to open file: " + fileBeingOpenned.getPath());
        }

        try {
            // parseLines() returns at end of file. Any construct still open, such as an unclosed
            // group, carries over into whatever the caller parses next.
            parseLines();
            this.bufferedReader[this.currentFileDepth].close();

        } catch (final IOException e) {
            throw createException("I/O Failure during processing.");
        } finally {
            try {
                // This close sits in finally, so the underlying file is also closed when
                // parseLines() throws.
                reader.close();
            } catch (final IOException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Writes the toString() dump to the log at debug level.
     */
    public void parserFileDump() {
        LOG.debug(toString());

    }

    @Override
    public String toString() {
        // The dump lists the root file, the whole defines table, and each top-level group dumped
        // from indent level 0.
        StringBuilder dump = new StringBuilder();
        dump.append("Parse dump for file: ").append(this.includeFiles[0]).append('\n');

        dump.append("Label definitions for #define's:\n");
        dump.append(defines).append('\n');

        if (this.groups.size() == 0) {
            dump.append("Empty parse.").append('\n');
        } else {
            for (final ParserGroup group : this.groups) {
                dump.append(group.parserGroupDump(0));
            }
        }
        return dump.toString();
    }

    /**
     * Adds the given group to the group structure.
     *
     * Adds it to the groups file when there is no current group defined.
     *
     * Adds it to the current group at the curGroupDepth position when there is
     * a current group defined.
     *
     * @param newGroup -- the group to be added.
     */
    private void addGroup(final ParserGroup newGroup) {

        // Example: with curGroup[0] = A at depth 0, adding B makes B a subgroup of A, raises the
        // depth to 1 and sets curGroup[1] = B. A later } clears curGroup[1] and lowers the depth
        // back to 0.
        if (this.curGroup[0] == null) {

            // curGroup is not defined so we are adding the group to the top
            // level.

            this.groups.add(newGroup);

            // The depth stays 0 because a top-level group occupies slot 0. For that reason the
            // else branch adds to the current group first and only then increments.
            this.curGroup[0] = newGroup;

        } else {

            // curGroup is valid so we add the new group as a subgroup.

            this.curGroup[this.curGroupDepth].addSubGroup(newGroup);
            this.curGroupDepth++;
            this.curGroup[this.curGroupDepth] = newGroup;
        }
    }

    /**
     * Read the input line by line, tokenize it, and process the tokens until we
     * reach the end of the file.
     *
     * Fills in the the groups data structure with the input stream represented
     * as objects.
     *
     * @throws IOException
     *             -- if error encountered on file read.
     * @throws ParserFileException -- when a parse error is encountered.
     */
    private void parseLines() throws ParserFileException, IOException {

        String inputLine;
        // Line counting restarts for each file, because each include depth has its own counter.
        this.lineNumbers [this.currentFileDepth] = 0;

        while (true) {

            inputLine = this.bufferedReader[this.currentFileDepth].readLine();

        	// The history shifts before the end-of-file check, so currentLine becomes null at end
        	// of file while the two previous lines stay available for error context.
        	line2Before = line1Before;
        	line1Before = currentLine;
        	currentLine = inputLine;

            // End of file for this depth. Control returns to parse(), which closes the reader; for
            // an include, parse() then returns to the caller in parseBuildFileName.
            if (inputLine == null) {
                return;
            }

        	this.lineNumbers [this.currentFileDepth]++;
        	// Unlike lineNumbers, this counter never resets, so it totals the lines of the root
        	// file and every include.
        	linesProcessed++;
        	// Because of the added \r, every line ends in a whitespace token. That token ends
        	// unquoted #define values and triggers the incomplete-name errors for file and import
        	// names.
        	inputLine = inputLine.concat("\r"); // Return token to trigger appropriate action.

            // Tokenize the input line using spaces or tabs or any
            // form of a carriage return. We define the return tokens
            // to be all the characters needed to define the grammar
            // we are interested in processing.

            final StringTokenizer tokens = new StringTokenizer(inputLine, " /*\t\r\n{}#,();<>\"=", true);

            // With returnDelims set to true, each delimiter comes back as its own one-character
            // token. For example, 'size=(1,2);' yields size, =, (, 1, ",", 2, ), ; and the
            // trailing \r.
            while (tokens.hasMoreTokens()) {

                final String nextToken = tokens.nextToken();
                parDoToken(nextToken);   // do anything with a token.
            }

        }

    } // end parseLines

    /**
     * Total number of lines read across the root file and all included files.
     */
    public int getLinesProcessed() {
		return linesProcessed;
	}

	/**
     * Perform the action defined for the given token.
     *
     * @param nextToken
     *            - the current token being processed.
     */
    private void parDoToken(final String nextToken) throws ParserFileException {

        // Each state has one handler. The handler consumes the token and sets parseState for the
        // next one, so the whole grammar lives in these methods.
        switch (this.parseState) {

            case LookForAnything:

                parseLookForAnything(nextToken);

                break;

            case LookForStartComment:

                parseLookForStartComment(nextToken);

                break;

            case Comment:

                parseComment(nextToken);

                break;

            case LookForEndComment:

                parseLookForEndComment(nextToken);

                break;

            case LookForStartGroup:

                parseLookForStartGroup(nextToken);

                break;

            case Group:

                parseGroup(nextToken);

                break;

            case LookForSubgroupKeyword:

                parseLookForSubgroupKeyword(nextToken);

                break;

            case LookForStartArgument:

                parseLookForStartArgument(nextToken);

                break;

            case LookForEndArgument:

                parseLookForEndArgument(nextToken);

                break;

            case LookForStartSubargument:

                parseLookForStartSubargument(nextToken);

                break;

            case LookForEndSubargument:

                parseLookForEndSubargument(nextToken);

                break;

            case LookForFinishSubargument:

                parseLookForFinishSubargument(nextToken);

                break;

            case LookForMetaCommand:

                parseLookForMetaCommand(nextToken);

                break;

            case LookForStartFileName:

                parseLookForStartFileName(nextToken);

                break;

            case BuildFileName:

                parseBuildFileName(nextToken);

                break;

            case LookForLabel:

                parseLookForLabel(nextToken);

                break;

            case LookForLabelDefinition:

                parseLookForLabelDefinition(nextToken);

                break;

            case BuildLabelDefinition:

                parseBuildLabelDefinition(nextToken);

                break;

            case BuildQuotedLabelDefinition:

                parseBuildQuotedLabelDefinition(nextToken);

                break;

            case BuildQuotedArgument:

                par_BuildQUOTEDArgument(nextToken);

                break;

            case BuildQuotedSubargument:

                parseBuildQuotedSubargument(nextToken);

                break;

            case MetaCommandArgument:

                parseMetaCommandArgument(nextToken);

                break;

            case MetaCommandSubargument:

                parseMetaCommandSubargument(nextToken);

                break;

            case BuildLabelCommentCheck:

                parseBuildLabelCommentCheck(nextToken);

                break;

            case InGroupLookForLabel:

                parseInGroupLookForLabel(nextToken);

                break;

            case LookForStartImportName:

                parseLookForStartImportName(nextToken);

                break;

            case BuildImportName:

                parseBuildImportName(nextToken);

                break;

            // Reached only for a State value that has no case above.
            default:

                throw createException("Logic error. Illegal internal state - parseState = " + this.parseState);
        }

    }

    /**
     * Tests whether the token occurs within matchChars. With one-character delimiter tokens this
     * is a set-membership test: for example, "(" matches "()" and "abc" does not.
     */
    private boolean parseTokenMatch(final String nextToken, final String matchChars) {

        return matchChars.contains(nextToken);

    }

    /**
     * Throws when the token is one of the forbidden characters and otherwise returns false.
     * Callers therefore guard their normal branches with if (!parseTokenMatchError(...)).
     */
    private boolean parseTokenMatchError(final String nextToken, final String matchChars) throws ParserFileException {

        if (matchChars.contains(nextToken)) {
            throw createException("Illegal syntax, unexpected character in " + matchChars);
        }
        return false;

    }

    /**
     * Handles tokens at top level, outside any group. Whitespace is skipped, / starts a comment, {
     * opens an unnamed group, # starts a directive, and any other word becomes the name of the
     * next group.
     */
    private void parseLookForAnything(final String nextToken) throws ParserFileException {

        // Look for anything other than *, or ( or ) or ; or } or < or > or " or
        // =.

        if (!parseTokenMatchError(nextToken, "*,()};<>\"=")) {

            // Can ignore white space in this state because we are not assembling a
            // group name.

            if (parseTokenMatch(nextToken, " \t\r\n\f")) {
                this.parseState = State.LookForAnything;

                // We need to decide what type of name we are about to read.

            } else if (parseTokenMatch(nextToken, "/")) {

                this.beforeCommentState = this.parseState;
                this.parseState = State.LookForStartComment;

            } else if (parseTokenMatch(nextToken, "{")) {

            	final ParserGroup newGroup;
            	// The recorded line and file are those of the { token, not of any name before it.
            	if (this.retainFileInfo) {
            		newGroup = new ParserGroup("", this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
            	} else {
            		newGroup = new ParserGroup("");
            	}

                addGroup(newGroup);

                this.parseState = State.Group;

            } else if (parseTokenMatch(nextToken, "#")) {

                // #include, #define and #import return to this state when they finish. A bare
                // #label instead goes on to LookForStartGroup.
                this.beforeMetaCommandState = this.parseState;
                this.parseState = State.LookForMetaCommand;

            } else {

                // The name is held until LookForStartGroup sees the {; for example, 'server {'
                // creates a group named server.
                this.currentGroupName = nextToken;

                this.parseState = State.LookForStartGroup;

            }

        }

    }

    /**
     * Whitespace right after # is rejected, so the directive word must follow # directly; '#
     * define' throws. A word other than include, define or import is looked up as a label whose
     * value names the next group: with #define SRV server, '#SRV {' opens a group named server.
     */
    private void parseLookForMetaCommand(final String nextToken) throws ParserFileException {

        if (!parseTokenMatchError(nextToken, " \t\r\n\f")) {

            if (nextToken.compareTo("include") == 0) {

                this.parseState = State.LookForStartFileName;

            } else if (nextToken.compareTo("define") == 0) {

                this.parseState = State.LookForLabel;

            } else if (nextToken.compareTo("import") == 0) {

                this.parseState = State.LookForStartImportName;

            } else {

                // We have a label, so we substitute the group name with the
                // define.

                this.currentGroupName = this.defines.get(nextToken);
                if (this.currentGroupName == null) {

                    throw createException("Undefined label - " + nextToken);
                }

                // We then are looking for the start of a group.

                this.parseState = State.LookForStartGroup;

            }

        }

    }

    /**
     * Whitespace, including line ends, may come between #include and the name. Either < or a quote
     * opens the name. parseBuildFileName accepts either > or a quote to close it, checking only
     * membership and not which character opened.
     */
    private void parseLookForStartFileName(final String nextToken) throws ParserFileException {

        if (parseTokenMatch(nextToken, " \t\r\n\f")) {

            this.parseState = State.LookForStartFileName;

        } else if (parseTokenMatch(nextToken, "<\"")) {

            this.parseState = State.BuildFileName;
            // An empty path marks that no segment has been read yet. parseBuildFileName tests
            // getPath().isEmpty() to decide how to resolve the first segment.
            this.currentFile = new File("");

        } else {

            throw createException("Illegal syntax, filename delimeter < expected");
        }

    }

    /**
     * Builds the path one token at a time. Because / is a delimiter and . is not, 'conf/base.cfg'
     * arrives as conf, /, base.cfg. Spaces and tabs are dropped, so 'my file' becomes myfile.
     */
    private void parseBuildFileName(final String nextToken) throws ParserFileException {

        if (parseTokenMatch(nextToken, " \t")) {

            // White space within a filename is ignored.

            this.parseState = State.BuildFileName;

        } else if (parseTokenMatch(nextToken, ">\"")) {

            // Found end of file name. Beging parsing the included file.

            this.currentFileDepth++;
            // The new file takes the next stack slot. parse() opens it and reads it to the end
            // before control returns here.
            this.includeFiles[this.currentFileDepth] = this.currentFile;

            // The state is restored before recursing, so the included file's first token is parsed
            // in the context where the #include appeared, for example inside a group.
            this.parseState = this.beforeMetaCommandState;
            parse();

            // Clearing the slot and lowering the depth makes the following lines come from the
            // including file's reader again. Any tokens after the closing > on the same line are
            // still handled by the outer tokenizer.
            this.includeFiles[this.currentFileDepth] = null;
            this.currentFileDepth--;

        } else if (parseTokenMatch(nextToken, "\r\n\f")) {

            // A line end before > or a quote means the name was left open.
            throw createException("Illegal syntax, filename is incomplete.");

        } else if (this.currentFile.getPath().isEmpty()) {

            // A name that starts with / opens from the root; any other name is relative to the
            // directory of the file that includes it.
            this.currentFile = nextToken.equals("/") ? new File("/")
                    : new File(this.includeFiles[this.currentFileDepth].getAbsoluteFile().getParentFile(), nextToken);
            // Example: while /cfg/main.cfg is being read, <sub/x.cfg> resolves sub to /cfg/sub
            // here, and the later x.cfg token makes /cfg/sub/x.cfg.
            this.parseState = State.BuildFileName;

        } else {

        	if (!nextToken.equals("/")) { // Separators are skipped; every other token becomes a path segment.

        		this.currentFile = new File(this.currentFile.getPath(), nextToken);

        	}

            this.parseState = State.BuildFileName;

        }

    }

    /**
     * The first token after #define that is not whitespace becomes the label name. Line ends are
     * skipped too, so the name may sit on a later line.
     */
    private void parseLookForLabel(final String nextToken) {

        if (parseTokenMatch(nextToken, " \t\r\n\f")) {

            this.parseState = State.LookForLabel;

        } else {

            this.currentLabel = nextToken;
            this.currentLabelDef = "";
            this.parseState = State.LookForLabelDefinition;

        }

    }

    /**
     * A quote starts a value that may hold spaces and delimiters; any other token starts an
     * unquoted value that runs until whitespace. Example: #define HOST "a b" stores 'a b', and
     * #define P x/y stores 'x/y' by way of BuildLabelCommentCheck.
     */
    private void parseLookForLabelDefinition(final String nextToken) {

        if (parseTokenMatch(nextToken, " \t\r\n\f")) {

            this.parseState = State.LookForLabelDefinition;

        } else if (parseTokenMatch(nextToken, "\"")) {

            this.currentLabelDef = "";
            this.parseState = State.BuildQuotedLabelDefinition;

        } else {

            this.currentLabelDef = nextToken;
            this.parseState = State.BuildLabelDefinition;

        }

    }

    /**
     * Appends tokens until whitespace, which includes the \r added at each line end, so an
     * unquoted value ends with its line. A / might start a comment, so it is held back and judged
     * by BuildLabelCommentCheck.
     */
    private void parseBuildLabelDefinition(final String nextToken) throws ParserFileException {

        if (parseTokenMatch(nextToken, " \t\r\n\f")) {

            // The label is stored before the pre-directive state is restored. The whitespace token
            // itself is consumed.
            addLabelToTable();

            this.parseState = this.beforeMetaCommandState;

        } else if (parseTokenMatch(nextToken, "/")) {

            this.parseState = State.BuildLabelCommentCheck;

        } else {

            this.currentLabelDef = this.currentLabelDef.concat(nextToken);
            this.parseState = State.BuildLabelDefinition;

        }

    }

    private void parseBuildLabelCommentCheck(final String nextToken) throws ParserFileException {

        if (parseTokenMatch(nextToken, "*")) {

            addLabelToTable();

            // The comment resumes in the state from before the #, because the definition is
            // already complete.
            this.beforeCommentState = this.beforeMetaCommandState;
            this.parseState = State.Comment;

        } else if (parseTokenMatch(nextToken, " \t\r\n\f")) {

            this.currentLabelDef = this.currentLabelDef.concat("/");

            addLabelToTable();

            this.parseState = this.beforeMetaCommandState;

        } else {

            this.currentLabelDef = this.currentLabelDef.concat("/");
            this.currentLabelDef = this.currentLabelDef.concat(nextToken);

            this.parseState = State.BuildLabelDefinition;

        }

    }

    /**
     * Stores currentLabel mapped to currentLabelDef. Redefining a label with identical text
     * passes, as happens with a file included twice; different text throws. The put happens before
     * the check, so the table already holds the new text when the exception is raised.
     */
    private void addLabelToTable() throws ParserFileException {

        final String previousLabel = this.defines.put(this.currentLabel, this.currentLabelDef);

        if (previousLabel != null) {

            if (previousLabel.compareTo(this.currentLabelDef) != 0) {

                throw createException("Multiply defined label - " + this.currentLabel);
            }

        }

    }

    /**
     * Concatenates tokens, whitespace included, up to the closing quote. The \r at each line end
     * is treated as an error, so a quoted define cannot span lines. Example: #define MSG "a, b"
     * stores 'a, b'.
     */
    private void parseBuildQuotedLabelDefinition(final String nextToken) throws ParserFileException {

        if (parseTokenMatch(nextToken, "\"")) {

            addLabelToTable();

            this.parseState = this.beforeMetaCommandState;

        } else if (parseTokenMatch(nextToken, "\r\n\f")) {

            throw createException("Illegal syntax, unbalanced quotes for #define - " + this.currentLabelDef);

        } else {

            this.currentLabelDef = this.currentLabelDef.concat(nextToken);
            this.parseState = State.BuildQuotedLabelDefinition;

        }

    }

    /**
     * Handles the start of an entry inside a group. A word there may be a keyword, if = follows,
     * or a subgroup name, if { follows. It is therefore stored as both names until
     * LookForSubgroupKeyword decides.
     */
    private void parseGroup(final String nextToken) throws ParserFileException {

        // Looking for anything other than "*,();<>"=".

        if (!parseTokenMatchError(nextToken, "*,();<>\"=")) {

            // Whitespace can be ignored because we do not need to define where
            // the group name ends.
            // Just use some other grammar variable to stop us from reading
            // beyond end of group.

            if (parseTokenMatch(nextToken, " \t\r\n\f")) {

                this.parseState = State.Group;

            } else if (parseTokenMatch(nextToken, "/")) {

                this.beforeCommentState = this.parseState;

                this.parseState = State.LookForStartComment;

            } else if (parseTokenMatch(nextToken, "{")) {

            	// A { met directly here opens a nested group through addGroup, which raises
            	// curGroupDepth.
            	final ParserGroup newGroup;
            	if (this.retainFileInfo) {
            		newGroup = new ParserGroup(this.currentGroupName, this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
            	} else {
            		newGroup = new ParserGroup(this.currentGroupName);
            	}

                addGroup(newGroup);

                this.parseState = State.Group;

            } else if (parseTokenMatch(nextToken, "}")) {

                // The slot is cleared so that, once the outermost group closes, curGroup[0] is
                // null and the next { starts a new top-level group. At depth 0 parsing returns to
                // top level; otherwise it resumes in the enclosing group.
                this.curGroup[this.curGroupDepth] = null;

                if (this.curGroupDepth > 0) {
                    this.curGroupDepth--;
                    this.parseState = State.Group;
                } else {
                    this.parseState = State.LookForAnything;
                }

            } else if (parseTokenMatch(nextToken, "#")) {

                // Inside a group, # goes to InGroupLookForLabel, where a label may stand for a
                // keyword or a subgroup name.
                this.beforeMetaCommandState = this.parseState;
                this.parseState = State.InGroupLookForLabel;

            } else {

                this.currentKeywordName = nextToken;
                this.currentGroupName = nextToken; // In case this turns out to
                // be a group name.

                this.parseState = State.LookForSubgroupKeyword;

            }

        }

    }

    /**
     * Accepts the same directives as parseLookForMetaCommand. A label's value fills both the
     * keyword and group names and moves on to LookForSubgroupKeyword, so both '#KEY = 1;' and
     * '#NAME { }' work inside a group.
     */
    private void parseInGroupLookForLabel(final String nextToken) throws ParserFileException {

        if (!parseTokenMatchError(nextToken, " \t\r\n\f")) {

            if (nextToken.compareTo("include") == 0) {

                this.parseState = State.LookForStartFileName;

            } else if (nextToken.compareTo("define") == 0) {

                this.parseState = State.LookForLabel;

            } else if (nextToken.compareTo("import") == 0) {

                this.parseState = State.LookForStartImportName;

            } else {

                // We have a label, so we substitute the group name with the
                // define.

                this.currentGroupName = this.defines.get(nextToken);
                if (this.currentGroupName == null) {

                    throw createException("Undefined label - " + nextToken);
                }

                this.currentKeywordName = this.currentGroupName;

                this.parseState = State.LookForSubgroupKeyword;

            }

        }

    }

    /**
     * After a top-level name, only a comment or { may follow, with any whitespace or line ends
     * between them. A second word is not in the rejected set, so it reaches the final error.
     */
    private void parseLookForStartGroup(final String nextToken) throws ParserFileException {

        if (!parseTokenMatchError(nextToken, "*,()};<>\"#=")) {

            if (parseTokenMatch(nextToken, " \t\r\n\f")) {

                this.parseState = State.LookForStartGroup;

            } else if (parseTokenMatch(nextToken, "/")) {

                this.beforeCommentState = this.parseState;
                this.parseState = State.LookForStartComment;

            } else if (parseTokenMatch(nextToken, "{")) {

            	final ParserGroup newGroup;
            	if (this.retainFileInfo) {
            		newGroup = new ParserGroup(this.currentGroupName, this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
            	} else {
            		newGroup = new ParserGroup(this.currentGroupName);
            	}

                addGroup(newGroup);

                this.parseState = State.Group;

            } else {

                throw createException("Illegal syntax, expecting a start of a group or comment.");
            }
        }

    }

    /**
     * Decides what the word read by parseGroup was: { makes it a subgroup name and = makes it a
     * keyword. = is left out of the rejected set because it is the keyword marker.
     */
    private void parseLookForSubgroupKeyword(final String nextToken) throws ParserFileException {

        if (!parseTokenMatchError(nextToken, "*,()};<>\"#")) {

            // Can ignore white space here because we are not building a subgroup keyword name
            // yet...

            if (parseTokenMatch(nextToken, " \t\r\n\f")) {

                this.parseState = State.LookForSubgroupKeyword;

            } else if (parseTokenMatch(nextToken, "/")) {

                this.beforeCommentState = this.parseState;
                this.parseState = State.LookForStartComment;

            } else if (parseTokenMatch(nextToken, "{")) {

                // The word named a group, so the keyword name is dropped.
                this.currentKeywordName = "";
            	final ParserGroup newGroup;
            	if (this.retainFileInfo) {
            		newGroup = new ParserGroup(this.currentGroupName, this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
            	} else {
            		newGroup = new ParserGroup(this.currentGroupName);
            	}

                addGroup(newGroup);

                this.parseState = State.Group;

            } else if (parseTokenMatch(nextToken, "=")) {

                // The word was a keyword, so it no longer names a group.
                this.currentGroupName = "";
                    final ParserKeyword newKeyword;
                    if (this.retainFileInfo) {
                    	newKeyword = new ParserKeyword(this.currentKeywordName, this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
                    } else {
                    	newKeyword = new ParserKeyword(this.currentKeywordName);
                    }

                    // The keyword joins the innermost open group.
                    this.curGroup[this.curGroupDepth].addKeyword(newKeyword);
                    this.curKeyword = newKeyword;

                    // Argument state is reset so the keyword's first argument starts empty at
                    // depth 0.
                    this.currentArgumentDepth = 0;
                    this.currentArgument[this.currentArgumentDepth] = null;
                    this.currentArgumentValue = "";

                    this.parseState = State.LookForStartArgument;

            } else {

                throw createException("Illegal syntax, expecting a comment or { or =");

            }

        }

    }

    /**
     * Start of an argument. A quote begins a quoted value, # a label value, and any other word an
     * unquoted value. A , ( or ; with no value before it stores the current value, normally "", as
     * an argument. Example: 'k = , x;' stores an empty argument and then x.
     */
    private void parseLookForStartArgument(final String nextToken) throws ParserFileException {

        // Spaces can be generated while looking for a start of an argument. We
        // can ignore a new line...

        if (!parseTokenMatchError(nextToken, ")}<>")) {

            if (parseTokenMatch(nextToken, " \t\r\n\f")) {

                this.parseState = State.LookForStartArgument;

            } else if (parseTokenMatch(nextToken, "/")) {

                this.beforeCommentState = this.parseState;
                this.parseState = State.LookForStartComment;

            } else if (parseTokenMatch(nextToken, "\"")) {

                this.currentArgumentValue = "";
                this.parseState = State.BuildQuotedArgument;

            } else if (parseTokenMatch(nextToken, "#")) {

                // MetaCommandArgument looks up the very next token as the label, so whitespace
                // after # gives an undefined-label error.
                this.parseState = State.MetaCommandArgument;

            } else if (parseTokenMatch(nextToken, ",")) {

            	final ParserArgument newArgument;
            	if (this.retainFileInfo) {
            		newArgument = new ParserArgument(this.currentArgumentValue, this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
            	} else {
            		newArgument = new ParserArgument(this.currentArgumentValue);
            	}

                this.curKeyword.addArgument(newArgument);

                this.currentArgumentValue = "";

                this.parseState = State.LookForStartArgument; // Look for the possibility of another argument.

            } else if (parseTokenMatch(nextToken, "(")) {

            	final ParserArgument newArgument;
            	if (this.retainFileInfo) {
            		newArgument = new ParserArgument(this.currentArgumentValue, this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
            	} else {
            		newArgument = new ParserArgument(this.currentArgumentValue);
            	}

                this.curKeyword.addArgument(newArgument); // Add argument being built.
                // The argument just stored becomes the owner of the list opened by (. For example,
                // 'k = f(a, b);' stores f, then a and b as its subarguments.
                this.currentArgument[0] = newArgument;
                this.currentArgumentDepth = 0;
                this.currentArgumentValue = "";

                this.parseState = State.LookForStartSubargument;

            } else if (parseTokenMatch(nextToken, ";")) {

            	final ParserArgument newArgument;
            	if (this.retainFileInfo) {
            		newArgument = new ParserArgument(this.currentArgumentValue, this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
            	} else {
            		newArgument = new ParserArgument(this.currentArgumentValue);
            	}

                this.curKeyword.addArgument(newArgument);

                this.currentArgumentValue = "";
                this.curKeyword = null; // Removes us from the keyword being built.

                this.parseState = State.Group;  // We could be looking for another keyword after a ; is issued.

            } else {

                // An unquoted value is a single token. If another word follows after whitespace,
                // it fails in LookForEndArgument, so 'k = a b;' throws.
                this.currentArgumentValue = nextToken;
                this.parseState = State.LookForEndArgument;

            }

        }

    }

    /**
     * Reached after a complete value: an unquoted word, a closing quote or a #label. The value is
     * added to the keyword only when , ; or ( arrives.
     */
    private void parseLookForEndArgument(final String nextToken) throws ParserFileException {

    	// Tokens in *}<>"#) are rejected while finishing an argument value.

        if (!parseTokenMatchError(nextToken, "*}<>\"#)")) {

            if (parseTokenMatch(nextToken, " \t\r\n\f")) {

                this.parseState = State.LookForEndArgument;

            } else if (parseTokenMatch(nextToken, "/")) {

                this.beforeCommentState = this.parseState;
                this.parseState = State.LookForStartComment;

            } else if (parseTokenMatch(nextToken, ",")) {

            	final ParserArgument newArgument;
            	if (this.retainFileInfo) {
            		newArgument = new ParserArgument(this.currentArgumentValue, this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
            	} else {
            		newArgument = new ParserArgument(this.currentArgumentValue);
            	}

                this.curKeyword.addArgument(newArgument);

                // Slot 0 of the subargument stack is cleared between top-level arguments.
                this.currentArgument[0] = null;
                this.currentArgumentValue = "";
                this.parseState = State.LookForStartArgument;

            } else if (parseTokenMatch(nextToken, ";")) {

            	final ParserArgument newArgument;
            	if (this.retainFileInfo) {
            		newArgument = new ParserArgument(this.currentArgumentValue, this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
            	} else {
            		newArgument = new ParserArgument(this.currentArgumentValue);
            	}

                this.curKeyword.addArgument(newArgument);

                this.currentArgumentValue = "";
                this.curKeyword = null;
                this.parseState = State.Group;

            } else if (parseTokenMatch(nextToken, "(")) {

            	// A value followed by ( gets a subargument list, so both f( and "f" ( open a list
            	// owned by f.
            	final ParserArgument newArgument;
            	if (this.retainFileInfo) {
            		newArgument = new ParserArgument(this.currentArgumentValue, this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
            	} else {
            		newArgument = new ParserArgument(this.currentArgumentValue);
            	}

                this.curKeyword.addArgument(newArgument);
                this.currentArgument[0] = newArgument;
                this.currentArgumentDepth = 0;
                this.currentArgumentValue = "";
                this.parseState = State.LookForStartSubargument;

            } else {

            	throw createException ("Illegal syntax, while processing argument value.");
            }

        }

    }

    /**
     * Every token after the opening quote is appended, whitespace and line ends included, so a
     * quoted argument can span lines and keeps the \r of each line it crosses. The closing quote
     * hands over to LookForEndArgument.
     */
    private void par_BuildQUOTEDArgument(final String nextToken) {

        if (parseTokenMatch(nextToken, "\"")) {

            this.parseState = State.LookForEndArgument;

        } else {

        	// Reading a multiline argument value. state does not change.

            this.currentArgumentValue = this.currentArgumentValue.concat(nextToken);
            this.parseState = State.BuildQuotedArgument;

        }

    }

    // The token following the # names the label to substitute.

    private void parseMetaCommandArgument(final String nextToken) throws ParserFileException {

        // The token after # is looked up exactly as it stands; a missing label throws.
        this.currentArgumentValue = this.defines.get(nextToken);
        if (this.currentArgumentValue == null) {

            throw createException("Undefined label: " + nextToken);
        }

        this.parseState = State.LookForEndArgument; // We got our value from the substituted #define.

    }

    /**
     * Works like parseLookForStartArgument one level down. Values go to
     * currentArgument[currentArgumentDepth], ( pushes the new argument as the owner of a deeper
     * list, and ) closes the innermost list.
     */
    private void parseLookForStartSubargument(final String nextToken) throws ParserFileException {

        // We can ignore white space while looking for the start of a subargument.

        if (!parseTokenMatchError(nextToken, "}<>;")) {

        	if (parseTokenMatch(nextToken, " \t\r\n\f")) {

        		this.parseState = State.LookForStartSubargument;

        	} else if (parseTokenMatch(nextToken, "/")) {

        		this.beforeCommentState = this.parseState;
        		this.parseState = State.LookForStartComment;

        	} else if (parseTokenMatch(nextToken, "\"")) {

        		// currentArgumentValue is not cleared here, because it was emptied when the list
        		// opened or the previous item closed. The quoted text is therefore appended to "".
        		this.parseState = State.BuildQuotedSubargument;

        	} else if (parseTokenMatch(nextToken, "#")) {

        		this.parseState = State.MetaCommandSubargument;

        	} else if (parseTokenMatch(nextToken, ",")) {

            	final ParserArgument newArgument;
            	if (this.retainFileInfo) {
            		newArgument = new ParserArgument(this.currentArgumentValue, this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
            	} else {
            		newArgument = new ParserArgument(this.currentArgumentValue);
            	}

        		// A , with no value before it stores an empty subargument; f(,a) gives '' and then
        		// a.
        		this.currentArgument[this.currentArgumentDepth].addSubArgument(newArgument);
        		this.currentArgumentValue = "";
        		this.parseState = State.LookForStartSubargument;

        	} else if (parseTokenMatch(nextToken, ")")) {

            	final ParserArgument newArgument;
            	if (this.retainFileInfo) {
            		newArgument = new ParserArgument(this.currentArgumentValue, this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
            	} else {
            		newArgument = new ParserArgument(this.currentArgumentValue);
            	}

        		this.currentArgument[this.currentArgumentDepth].addSubArgument(newArgument);

        		this.currentArgumentValue = "";
        		this.currentArgument[this.currentArgumentDepth] = null;

        		// As in LookForEndSubargument, this ) closes the innermost list without changing
        		// the depth, and LookForFinishSubargument goes on from there.
        		this.parseState = State.LookForFinishSubargument;

        	} else if (parseTokenMatch(nextToken, "(")) {

            	final ParserArgument newArgument;
            	if (this.retainFileInfo) {
            		newArgument = new ParserArgument(this.currentArgumentValue, this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
            	} else {
            		newArgument = new ParserArgument(this.currentArgumentValue);
            	}

        		this.currentArgument[this.currentArgumentDepth].addSubArgument(newArgument);
        		// Example: in f(a(b)), the ( after a stores a under f; depth 1 then holds a, so b
        		// becomes a's child.
        		this.currentArgumentDepth++;
        		this.currentArgument[this.currentArgumentDepth] = newArgument;
        		this.currentArgumentValue = "";
        		this.parseState = State.LookForStartSubargument;

        	} else {

        		this.currentArgumentValue = nextToken;
        		this.parseState = State.LookForEndSubargument;

        	}

        }

    }

    /**
     * After a complete subargument value, waits for , ) or ( to store it in the innermost open
     * list.
     */
    private void parseLookForEndSubargument(final String nextToken) throws ParserFileException {

        if (!parseTokenMatchError(nextToken, "*}<>\"#;")) {

        	if (parseTokenMatch(nextToken, " \t\r\n\f")) {

        		this.parseState = State.LookForEndSubargument;

        	} else if (parseTokenMatch(nextToken, "/")) {

        		this.beforeCommentState = this.parseState;
        		this.parseState = State.LookForStartComment;

        	} else if (parseTokenMatch(nextToken, ",")) {

           	final ParserArgument newArgument;
           	if (this.retainFileInfo) {
           		newArgument = new ParserArgument(this.currentArgumentValue, this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
           	} else {
           		newArgument = new ParserArgument(this.currentArgumentValue);
           	}

        		this.currentArgument[this.currentArgumentDepth].addSubArgument(newArgument);
        		this.currentArgumentValue = "";
        		this.parseState = State.LookForStartSubargument;

        	} else if (parseTokenMatch(nextToken, ")")) {

           	final ParserArgument newArgument;
           	if (this.retainFileInfo) {
           		newArgument = new ParserArgument(this.currentArgumentValue, this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
           	} else {
           		newArgument = new ParserArgument(this.currentArgumentValue);
           	}

        		this.currentArgument[this.currentArgumentDepth].addSubArgument(newArgument);
        		this.currentArgumentValue = "";
        		// Example: for 'k = f(a,b);', the ) stores b under f and clears slot 0.
        		// LookForFinishSubargument then sees ; at depth 0 and ends the keyword.
        		this.currentArgument[this.currentArgumentDepth] = null;

        		this.parseState = State.LookForFinishSubargument;

        	} else if (parseTokenMatch(nextToken, "(")) {

            	final ParserArgument newArgument;
            	if (this.retainFileInfo) {
            		newArgument = new ParserArgument(this.currentArgumentValue, this.lineNumbers [this.currentFileDepth], this.includeFiles [this.currentFileDepth]);
            	} else {
            		newArgument = new ParserArgument(this.currentArgumentValue);
            	}

        		this.currentArgument[this.currentArgumentDepth].addSubArgument(newArgument);
        		this.currentArgumentDepth++;
        		this.currentArgument[this.currentArgumentDepth] = newArgument;
        		this.currentArgumentValue = "";
        		this.parseState = State.LookForStartSubargument;

        	} else {

            	throw createException ("Illegal syntax while processing subargument value.");
        	}

        }

    }

    /**
     * Same lookup as parseMetaCommandArgument, but it returns to subargument context.
     */
    private void parseMetaCommandSubargument(final String nextToken) throws ParserFileException {

        this.currentArgumentValue = this.defines.get(nextToken);
        if (this.currentArgumentValue == null) {

            throw createException("Undefined label: " + nextToken);
        }

        this.parseState = State.LookForEndSubargument; // We got our value from the substituted #define.

    }

    /**
     * Like a quoted argument, this appends every token until the closing quote, so the value can
     * span lines.
     */
    private void parseBuildQuotedSubargument(final String nextToken) {

        if (parseTokenMatch(nextToken, "\"")) {

            this.parseState = State.LookForEndSubargument;

        } else {

            this.currentArgumentValue = this.currentArgumentValue.concat(nextToken);
            this.parseState = State.BuildQuotedSubargument;

        }

    }

    /**
     * Follows a ). A , continues the enclosing list, or the keyword's own arguments at depth 0;
     * another ) closes one more level; and ; ends the keyword only when every list is closed.
     */
    private void parseLookForFinishSubargument(final String nextToken) throws ParserFileException {

        if (!parseTokenMatchError(nextToken, "*}<>\"#(")) {

            if (parseTokenMatch(nextToken, " \t\r\n\f")) {

                this.parseState = State.LookForFinishSubargument;

            } else if (parseTokenMatch(nextToken, "/")) {

                this.beforeCommentState = this.parseState;
                this.parseState = State.LookForStartComment;

            } else if (parseTokenMatch(nextToken, ",")) {

                // At depth 0 the closed list belonged to a top-level argument, so the next item is
                // a new argument of the keyword, as in 'k = f(a), g;'.
                if (this.currentArgumentDepth == 0) {
                    this.parseState = State.LookForStartArgument;
                } else {
                    // The next item belongs to the list that encloses the one just closed.
                    this.currentArgumentDepth--;
                    // Example: in f(a(b), c), the depth is 1 after b); the , lowers it to 0, so c
                    // joins f.
                    this.parseState = State.LookForStartSubargument;
                }

            } else if (parseTokenMatch(nextToken, ")")) {

                this.currentArgumentValue = "";
                // Example: in f(a(b)), the first ) leaves depth 1, and this second ) clears slot 1
                // and drops to depth 0. A third ) at depth 0 clears slot 0 and then throws.
                this.currentArgument[this.currentArgumentDepth] = null;

                if (this.currentArgumentDepth == 0) {
                    throw createException("Illegal syntax, unexpected ).");
                }
                this.currentArgumentDepth--;
                this.parseState = State.LookForFinishSubargument;

            } else if (parseTokenMatch(nextToken, ";")) {

                this.currentArgumentValue = "";
                this.currentArgument[this.currentArgumentDepth] = null;

                // A ; while lists are still open, as in f(a(b);, is rejected.
                if (this.currentArgumentDepth != 0) {
                    throw createException("Illegal syntax, unexpected ;");
                }

                this.curKeyword = null;
                this.parseState = State.Group;

            } else {

                throw createException("Illegal syntax, while processing subargument.");

            }
        }

    }

    // Comment processing

    private void parseLookForStartComment(final String nextToken) throws ParserFileException {

        if (parseTokenMatch(nextToken, "*")) {

            this.parseState = State.Comment;

        } else {

        	// This error is siginificant enough to terminate parsing.

        	throw createException("Illegal syntax, expecting *.");
        }

    }

    private void parseLookForEndComment(final String nextToken) {

        if (parseTokenMatch(nextToken, "/")) {

            this.parseState = this.beforeCommentState;

        } else if (parseTokenMatch(nextToken, "*")) {

            this.parseState = State.LookForEndComment;

        } else {

            this.parseState = State.Comment;

        }

    }

    private void parseComment(final String nextToken) {


        if (parseTokenMatch(nextToken, "*")) {

            this.parseState = State.LookForEndComment;

        } else {

            this.parseState = State.Comment;

        }

    }

    /**
     * Same shape as the #include file name: < or a quote opens the class name, and whitespace
     * before it is skipped.
     */
    private void parseLookForStartImportName(final String nextToken) throws ParserFileException {

        if (parseTokenMatch(nextToken, " \t\r\n\f")) {

            this.parseState = State.LookForStartImportName;

        } else if (parseTokenMatch(nextToken, "<\"")) {

            this.parseState = State.BuildImportName;
            this.curImportName = "";

        } else {

        	// This error is severe enough to terminate parsing.

        	throw createException("Illegal syntax, import name delimeter < expected.");
        }

    }

    /**
     * Concatenates tokens while dropping spaces and tabs. A dotted name such as a.b.C arrives as
     * one token because . is not a delimiter.
     */
    private void parseBuildImportName(final String nextToken) throws ParserFileException {

        if (parseTokenMatch(nextToken, " \t")) {

            // White space within an import name is ignored.

            this.parseState = State.BuildImportName;

        } else if (parseTokenMatch(nextToken, ">\"")) {

            // The class is loaded and its labels added before the pre-directive state is restored.
            doImport();

            this.parseState = this.beforeMetaCommandState;

        } else if (parseTokenMatch(nextToken, "\r\n\f")) {

            throw createException("Illegal syntax, import name is incomplete.");

        } else {

            this.curImportName = this.curImportName.concat(nextToken);
            this.parseState = State.BuildImportName;

        }

    }

    /**
     * Loads the class with Class.forName, which also initialises it. Each static field of type int
     * or String becomes a label named after the field, holding its value as text; other fields are
     * skipped. Example: static int PORT = 80 becomes label PORT with value '80'. Labels pass
     * through addLabelToTable, so a clash with a different existing define throws.
     */
    private void doImport() throws ParserFileException {

        // Load up the class

        Class <?> classToImport;
        try {
            classToImport = Class.forName(this.curImportName);
        } catch (final ClassNotFoundException e) {

            throw createException("Import class: " + this.curImportName + " was not found.");
        }

        // fetch all declared fields of the class; static int and String ones become labels

        final Field[] classFields = classToImport.getDeclaredFields();

        int i;

        String fieldName;
        Class <?> fieldType;

        String fieldTypeValue;
        String fieldValue = "";

        for (i = 0; i < classFields.length; i++) {

            final Field field = classFields[i];

            // Instance fields are skipped because they have no value without an object.
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            fieldName = field.getName();
            fieldType = field.getType();
            fieldTypeValue = fieldType.getName(); // Tells the type of the field we are dealing with.

            try {

                boolean legalType = false;

                // The type is matched by name, so only int and java.lang.String qualify. long,
                // Integer and other types leave legalType false.
                if (fieldTypeValue.compareTo("int") == 0) {

                    legalType = true;
                    // For a static field, reflection ignores the object passed to getInt.
                    final int intFieldValue = field.getInt(field);
                    fieldValue = Integer.toString(intFieldValue);

                } else if (fieldTypeValue.compareTo("java.lang.String") == 0) {

                    legalType = true;
                    fieldValue = (String) field.get(field);

                }

                if (legalType) {

                    this.currentLabel = fieldName;
                    this.currentLabelDef = fieldValue;

                    addLabelToTable();

                }

            } catch (final IllegalAccessException e) {

                // getDeclaredFields includes private fields, and reading one without access raises
                // this exception.
                throw createException("Received IllegalAccessException on field: " + fieldName);
            }

        }
    }

    // Retrieval methods.

    public List<ParserGroup> getGroups() {

        // Returns the live list rather than a copy, so a caller's changes affect this parser.
        return this.groups;
    }

    // Return the first group in file...

    public ParserGroup getFirstGroup() {

        // Rewinds the shared cursor and returns the first top-level group, leaving the cursor at 1
        // for getNextGroup(). Returns null when no group was parsed.
        final ParserGroup group;
        this.groupIndex = 0;

        if (this.groupIndex < this.groups.size()) {
            group = this.groups.get(this.groupIndex);
            this.groupIndex++;
        } else {
            group = null;
        }
        return group;
    }

    // Return the first group with the given name...

    public ParserGroup getFirstGroup(final String groupName) {

        // Scans from the start for a top-level group with exactly this name. On a hit the cursor
        // points just past it, so getNextGroup(name) finds the next match. On a miss the cursor
        // goes back to 0 and null is returned. Example: for groups [a, b, a], getFirstGroup("a")
        // returns index 0 with the cursor at 1, and getNextGroup("a") returns index 2 with the
        // cursor at 3.
        ParserGroup group = null;

        this.groupIndex = 0;
        boolean found = false;

        while (this.groupIndex < this.groups.size()) {
            group = this.groups.get(this.groupIndex);

            // Groups opened with a bare { have the empty name, so they match only "".
            if (groupName.compareTo(group.getGroupName()) == 0) {
                found = true;
                break;
            }
            this.groupIndex++;
        }

        if (found) {
            this.groupIndex++;
        } else {
            group = null;
            this.groupIndex = 0; // Reset the index to first.
        }

        return group;
    }

    // Return null when no group is found...reset index back to 0...

    public ParserGroup getNextGroup() {

        // Returns the group at the cursor and advances it. At the end it returns null and wraps
        // the cursor to 0, so the following call starts again from the first group.
        final ParserGroup group;

        if (this.groupIndex < this.groups.size()) {
            group = this.groups.get(this.groupIndex);
            this.groupIndex++;
        } else {
            group = null;
            this.groupIndex = 0;
        }

        return group;
    }

    public ParserGroup getNextGroup(final String groupName) {

        // Continues the search from the cursor rather than from 0. A miss returns null and rewinds
        // to 0, so iteration ends with null and the next call starts from the top.
        ParserGroup group = null;

        boolean found = false;

        while (this.groupIndex < this.groups.size()) {
            group = this.groups.get(this.groupIndex);

            if (groupName.compareTo(group.getGroupName()) == 0) {
                found = true;
                break;
            }
            this.groupIndex++;
        }

        if (found) {
            this.groupIndex++;
        } /* point to next group */
        else {
            group = null;
            this.groupIndex = 0;
        }

        return group;
    }

    public int getGroupSize() {

        // Counts only top-level groups, not nested subgroups.
        return this.groups.size();
    }

    /**
     * The exception carries the file at the current include depth, that file's line count so far,
     * and the last three lines read, so errors inside an include point into the included file.
     */
    private ParserFileException createException (String message) {
    	return new ParserFileException(1, message, includeFiles [currentFileDepth], lineNumbers[currentFileDepth], line2Before, line1Before,  currentLine);
    }
}
