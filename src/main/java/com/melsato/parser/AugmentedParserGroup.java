package com.melsato.parser;

import com.melsato.Transformer;

import java.util.ArrayList;
import java.util.List;

/**
 * ParserGroup wrapper object: Provides some extra readability sugar.
 *
 */
class AugmentedParserGroup
{
	private final ParserGroup originalParserGroup;

	AugmentedParserGroup(ParserGroup original)
	{
		originalParserGroup = original;
	}

	public ParserGroup original()
	{
		return originalParserGroup;
	}

	/**
	 * This method in effect will throw an exception if the sub-group is missing in the parser file.
	 * This helps to cleanly and consisely enforce expected groups.
	 * @param name Name of the required sub-group
	 * @return AugmentedParserGroup
	 * @throws ParserFileException
	 */
	public AugmentedParserGroup requiredSubgroup(String name) throws ParserFileException
	{
		// Only the first subgroup of this name is returned; later ones with the same name are
		// ignored.
		ParserGroup group = originalParserGroup.getFirstSubGroup(name);
		if (group != null)
		{
			return new AugmentedParserGroup(group);
		}
		else
		{
			// The reported line is that of this parent group, since the missing subgroup has none.
			throw new ParserFileException(1, 
					"Required subgroup not found: " + name, 
					originalParserGroup.getParseFile(), 
					originalParserGroup.getLineNumber(),
					"", "", "");
		}
	}

	/**
	 * Formats the sub-groups of the original group into a list of {@link AugmentedParserGroup}
	 * objects rather than parser group objects.
	 * @return List of wrapped sub-groups
	 */
	public List<AugmentedParserGroup> subgroups()
	{
		List<AugmentedParserGroup> subgroups = new ArrayList<AugmentedParserGroup>(originalParserGroup.getSubGroupCount());
		for (ParserGroup subgroup = originalParserGroup.getFirstSubGroup(); subgroup != null; subgroup = originalParserGroup.getNextSubGroup())
		{
			subgroups.add(new AugmentedParserGroup(subgroup));
		}
		return subgroups;
	}

	/**
	 * Gets a list of ParserKeyword objects from the original parser group.
	 * @return List of keywords
	 */
	public List<ParserKeyword> keywords()
	{
		List<ParserKeyword> keywords = new ArrayList<ParserKeyword>(originalParserGroup.getKeywordCount());
		// Returns the group's own keyword objects, not copies, in the order first/next yields
		// them.
		for (ParserKeyword keyword = originalParserGroup.getFirstKeyword(); keyword != null; keyword = originalParserGroup.getNextKeyword())
		{
			keywords.add(keyword);
		}
		return keywords;
	}

	/**
	 * This method throws a {@link ParserFileException} if no keyword of the name
	 * given is found in the original parser group.
	 * @param name Name of the required keyword
	 * @return First keyword of that name
	 */
	public ParserKeyword requiredKeyword(String name) throws ParserFileException
	{
		// Same rule as requiredSubgroup: the first match wins, and a miss reports this group's
		// line.
		ParserKeyword keyword = originalParserGroup.getFirstKeyword(name);
		if (keyword != null)
		{
			return keyword;
		}
		else
		{
			throw new ParserFileException(1, 
					"Required keyword not found: " + name, 
					originalParserGroup.getParseFile(), 
					originalParserGroup.getLineNumber(),
					"", "", "");
		}
	}

	/**
	 * Transforms a list of ParserKeyword objects based on a common name.
	 * @param keywordName Name of the keywords to extract
	 * @param transformer Transforms each ParserKeyword; its result is cast back to ParserKeyword
	 * @return List of transformed keywords
	 */
	@SuppressWarnings("unchecked")
	public List transformKeywords(String keywordName, Transformer transformer)
	{
		// Only keywords named keywordName are visited, through the name-filtered first/next pair.
		// An absent name gives an empty list.
		List<ParserKeyword> transformed = new ArrayList<ParserKeyword>(originalParserGroup.getKeywordCount());
		ParserKeyword current = originalParserGroup.getFirstKeyword(keywordName);
		while (current != null)
		{
			// The transformer must return a ParserKeyword, or this cast throws ClassCastException.
			transformed.add((ParserKeyword)transformer.transform(current));
			current = originalParserGroup.getNextKeyword(keywordName);
		}
		return transformed;
	}
}
