package com.melsato.parser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ParserFile Wrapper object: Provides some extra readability sugar.
 *
 */
class AugmentedParserFile
{
	private final ParserFile original;

	AugmentedParserFile(ParserFile original)
	{
		this.original = original;
	}

	public ParserFile original()
	{
		return original;
	}

	/**
	 * Formats the original file into a list of {@link AugmentedParserGroup} objects rather
	 * than parser group objects.
	 * @return List of wrapped top level groups
	 */
	public List<AugmentedParserGroup> groups()
	{
		// The count only sizes the list. Its contents come from the first/next walk over the
		// wrapped file, in file order.
		List<AugmentedParserGroup> groups = new ArrayList<AugmentedParserGroup>(original.getGroupSize());

		for (ParserGroup group = original.getFirstGroup(); group != null; group = original.getNextGroup())
		{
			groups.add(new AugmentedParserGroup(group));
		}
		return groups;
	}

	/**
	 * This method in effect will throw an exception if the group is missing in the parser file.
	 * This helps to cleanly and consisely enforce expected groups.
	 * @param groupName Name of the required top level group
	 * @return AugmentedParserGroup
	 * @throws ParserFileException
	 */
	public AugmentedParserGroup requiredGroup(String groupName) throws ParserFileException
	{
		ParserGroup group = original.getFirstGroup(groupName);
		if (group == null)
		{
			// A missing top-level group has no source line, so the exception gets an empty file,
			// line 0 and empty context lines. Error value 1 marks missing structure.
			throw new ParserFileException(1, "Required group missing: " + groupName, new File(""), 0, "", "", "");
		}
		return new AugmentedParserGroup(group);
	}
}
